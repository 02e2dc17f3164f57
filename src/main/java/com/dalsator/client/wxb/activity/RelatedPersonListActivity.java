/*
 * Lists the related persons held in RelatedPersonDao and lets the user pick one to hand back to
 * the screen that started this one. A tap stores the chosen bean and passes its position to the
 * adapter. The import text then returns that bean in the "personBean" extra and finishes. The
 * first row is picked by default, so importing without a tap returns it.
 */
package com.dalsator.client.wxb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsator.client.wxb.R;
import com.dalsator.client.wxb.adapter.RelatedPersonListAdapter;
import com.dalsator.client.wxb.dao.RelatedPersonDao;
import com.dalsator.client.wxb.entity.PersonBean;

import java.util.ArrayList;

/**
 * 核实列表界面
 * 
 */
public class RelatedPersonListActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = RelatedPersonListActivity.class.getSimpleName();
	private ImageButton header_back_imgbtn;
	private TextView related_import_text;
	private ListView related_person_listv;
	private RelatedPersonListAdapter personAdapter;
	private ArrayList<PersonBean> personBeans;
	private PersonBean personBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.related_person_list_activity);
		initView();
		initData();
	}

	private void initView() {
		header_back_imgbtn = (ImageButton) findViewById(R.id.header_back_imgbtn);
		related_import_text = (TextView) findViewById(R.id.related_import_text);
		header_back_imgbtn.setOnClickListener(this);
		related_import_text.setOnClickListener(this);
		related_person_listv = (ListView) findViewById(R.id.related_person_listv);
		related_person_listv.setVerticalScrollBarEnabled(false);
		related_person_listv
				.setBackgroundColor(getResources().getColor(R.color.main_bg));
		listvSetListener();
	}

	private void initData() {
		personBeans = new ArrayList<PersonBean>();
		personAdapter = new RelatedPersonListAdapter(this);
		related_person_listv.setAdapter(personAdapter);
		personBeans = RelatedPersonDao.getInstance(this).getRelatedPersonList();
		// With an empty or null list nothing is loaded into the adapter and personBean stays null,
		// so importing returns a null extra.
		if (personBeans != null && personBeans.size() > 0) {
			setView();
			personBean=personBeans.get(0);
		}
	}

	private void setView() {
		related_person_listv.setVisibility(View.VISIBLE);
		personAdapter.refresh(personBeans);
	}

	private void listvSetListener() {
		related_person_listv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes personBeans directly, so the rows must keep the order of the
				// list given to the adapter in setView.
				personBean=personBeans.get(position);
				personAdapter.setPosition(position);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back_imgbtn:
			// Back finishes without setResult, so the caller gets the default RESULT_CANCELED and
			// no extra.
			finish();
			break;
		case R.id.related_import_text:
			Intent intent = new Intent();
			// This is either the tapped row or the default first row chosen in initData.
			intent.putExtra("personBean",personBean);
			// The result code is RESULT_FIRST_USER, not RESULT_OK, so the caller must test for
			// RESULT_FIRST_USER to read the "personBean" extra.
			this.setResult(RESULT_FIRST_USER,intent);
			finish();
			break;
		default:
			break;
		}
	}
}
