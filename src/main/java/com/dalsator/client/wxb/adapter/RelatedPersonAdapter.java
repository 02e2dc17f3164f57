/*
 * Lists related persons by name and mobile number, with one row marked by a checked icon. mode
 * chooses the row decoration: 1 shows the check image and hides the right arrow, and any other
 * value does the reverse. The row at selPosition gets the checked background on its check image,
 * and every other row gets the unchecked one.
 */
package com.dalsator.client.wxb.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsator.client.wxb.R;
import com.dalsator.client.wxb.entity.PersonBean;

import java.util.ArrayList;

/**
 * 亲友连接适配器
 * 
 */
public class RelatedPersonAdapter extends BaseAdapter {
	private Activity context;
	private LayoutInflater mInflater;

	ArrayList<PersonBean> personBeans = new ArrayList<PersonBean>();

	/**
	 * Starts at 0, so the first row is drawn as checked before any setPosition call; a value
	 * outside 0 to count-1 leaves every row unchecked.
	 */
	private int selPosition;

	/**
	 * 0 by default, so rows show the arrow until setMode(1) is called.
	 */
	private int mode = 0;

	public RelatedPersonAdapter(Activity mContext) {
		this.context = mContext;
		mInflater = LayoutInflater.from(context);
	}

	public void refresh(ArrayList<PersonBean> personBeans) {
		this.personBeans = personBeans;
		notifyDataSetChanged();
	}

	/**
	 * Does not notify the view, so the new mode appears only after a later refresh, setPosition or
	 * other redraw.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setPosition(int pos) {
		selPosition = pos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return personBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return personBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PersonBean personBean = personBeans.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.related_person_listitem,
					null);
			holder = new ViewHolder();
			holder.nameText = (TextView) convertView
					.findViewById(R.id.related_person_name_text);
			holder.mobileText = (TextView) convertView
					.findViewById(R.id.related_person_mobile_text);
			holder.related_check_imgv = (ImageView) convertView
					.findViewById(R.id.related_check_imgv);

			holder.right_arrow_imgv = (ImageView) convertView
					.findViewById(R.id.right_arrow_imgv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (mode == 1) {
			holder.related_check_imgv.setVisibility(View.VISIBLE);
			holder.right_arrow_imgv.setVisibility(View.GONE);
		} else {
			holder.related_check_imgv.setVisibility(View.GONE);
			holder.right_arrow_imgv.setVisibility(View.VISIBLE);

		}
		// The checked state is set on the check image even when mode hides it, so switching mode
		// later shows the current selection.
		if (selPosition == position) {
			holder.related_check_imgv
					.setBackgroundResource(R.drawable.icon_checked);
		} else {
			holder.related_check_imgv
					.setBackgroundResource(R.drawable.icon_unchecked);
		}
		holder.nameText.setText(personBean.getName());
		holder.mobileText.setText(personBean.getCellphoneNumber());

		return convertView;

	}

	static class ViewHolder {
		TextView nameText;
		TextView mobileText;
		ImageView related_check_imgv;
		ImageView right_arrow_imgv;
	}
}
