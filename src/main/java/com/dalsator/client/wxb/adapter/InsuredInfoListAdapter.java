/*
 * Shows insured persons as rows of name, relationship name, identity number and mobile number. It
 * starts with an empty list. refresh swaps in the given list by reference and redraws, so getCount
 * reads whichever list was passed last. Each row reuses its views through a ViewHolder held in the
 * view tag.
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
import com.dalsator.client.wxb.entity.InsuredInfo;

import java.util.ArrayList;

/**
 * 被保人信息Adapter
 */
public class InsuredInfoListAdapter extends BaseAdapter {
	private Activity context;
	private LayoutInflater mInflater;
	private ArrayList<InsuredInfo> insuredInfos;

	public InsuredInfoListAdapter(Activity context) {
		this.context = context;
		mInflater = LayoutInflater.from(this.context);
		// The empty start keeps getCount at 0 until data arrives.
		insuredInfos = new ArrayList<InsuredInfo>();
	}
	
	//刷新后台返回的数据
	public void refresh(ArrayList<InsuredInfo> list) {
		// Passing null makes the next getCount throw, so use an empty list for "no insured
		// persons". The list is shared with the caller, not copied.
		this.insuredInfos = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return insuredInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return insuredInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InsuredInfo insuredInfo = insuredInfos.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.insuredinfo_list_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.insuredinfo_name_text = (TextView) convertView.findViewById(R.id.insuredinfo_name_text);
			viewHolder.insuredinfo_relation_text = (TextView) convertView.findViewById(R.id.insuredinfo_relation_text);
			viewHolder.insuredinfo_no_text = (TextView) convertView.findViewById(R.id.insuredinfo_no_text);
			viewHolder.insuredinfo_mobilephone_text = (TextView) convertView.findViewById(R.id.insuredinfo_mobilephone_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Every field is rewritten on each call, so a reused row never keeps another person's
		// details.
		viewHolder.insuredinfo_name_text.setText(insuredInfo.getName());
		// The stored relationship code is mapped to display text by
		// RelationshipData.getRelationShipName.
		viewHolder.insuredinfo_relation_text.setText(RelationshipData.getRelationShipName(insuredInfo.getRelationship()));
		viewHolder.insuredinfo_no_text.setText(insuredInfo.getIdentityID());
		viewHolder.insuredinfo_mobilephone_text.setText(insuredInfo.getCellphoneNumber());

		return convertView;
	}

	static class ViewHolder {
		TextView insuredinfo_name_text;
		TextView insuredinfo_relation_text;
		TextView insuredinfo_no_text;
		TextView insuredinfo_mobilephone_text;
	}
}
