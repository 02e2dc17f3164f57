/*
 * Shows beneficiaries as rows of name, relationship name, identity number and mobile number. The
 * list starts empty so the adapter can be attached before data arrives. refresh keeps the given
 * list itself, not a copy, and redraws. Rows reuse their four TextViews through a ViewHolder kept
 * in the view tag.
 */
package com.dalsator.client.wxb.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalsator.client.wxb.R;
import com.dalsator.client.wxb.data.RelationshipData;
import com.dalsator.client.wxb.entity.BeneficiaryInfo;

import java.util.ArrayList;

/**
 * 受益人信息Adapter
 */
public class BeneficiaryInfoAdapter extends BaseAdapter {
	private Activity context;
	private LayoutInflater mInflater;
	private ArrayList<BeneficiaryInfo> beneficiaries;

	public BeneficiaryInfoAdapter(Activity context) {
		this.context = context;
		mInflater = LayoutInflater.from(this.context);
		// Starting with an empty list makes getCount return 0 until the first refresh.
		beneficiaries = new ArrayList<BeneficiaryInfo>();
	}
	
	//刷新后台返回的数据
	public void refresh(ArrayList<BeneficiaryInfo> list) {
		// A null list would make the next getCount throw, so pass an empty list when there is no
		// data. Later changes to the same list show only after notifyDataSetChanged.
		this.beneficiaries = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return beneficiaries.size();
	}

	@Override
	public Object getItem(int position) {
		return beneficiaries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BeneficiaryInfo beneficiaryInfo = beneficiaries.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.beneficiaryinfo_list_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.beneficiaryinfo_name_text = (TextView) convertView.findViewById(R.id.beneficiaryinfo_name_text);
			viewHolder.beneficiaryinfo_relation_text = (TextView) convertView.findViewById(R.id.beneficiaryinfo_relation_text);
			viewHolder.beneficiaryinfo_no_text = (TextView) convertView.findViewById(R.id.beneficiaryinfo_no_text);
			viewHolder.beneficiaryinfo_mobilephone_text = (TextView) convertView.findViewById(R.id.beneficiaryinfo_mobilephone_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// All four fields are written on every call, because a recycled row still holds the
		// previous beneficiary's text.
		viewHolder.beneficiaryinfo_name_text.setText(beneficiaryInfo.getName());
		// The relationship is stored as a code, and RelationshipData.getRelationShipName turns it
		// into the shown name.
		viewHolder.beneficiaryinfo_relation_text.setText(RelationshipData.getRelationShipName(beneficiaryInfo.getRelationship()));
		viewHolder.beneficiaryinfo_no_text.setText(beneficiaryInfo.getIdentityID());
		viewHolder.beneficiaryinfo_mobilephone_text.setText(beneficiaryInfo.getCellphoneNumber());

		return convertView;
	}

	static class ViewHolder {
		TextView beneficiaryinfo_name_text;
		TextView beneficiaryinfo_relation_text;
		TextView beneficiaryinfo_no_text;
		TextView beneficiaryinfo_mobilephone_text;
	}
}
