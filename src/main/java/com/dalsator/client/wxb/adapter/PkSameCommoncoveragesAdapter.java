/*
 * Lists coverages that both sides of a comparison share, as rows that each combine two consecutive
 * entries of one flat list. Each row shows the right entry's name and the amounts of both entries.
 * setPositionDelete switches every row between showing both amounts on a white background and
 * blanking one side's amount on the main background color, then redraws.
 */
package com.dalsator.client.wxb.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsator.client.wxb.R;
import com.dalsator.client.wxb.entity.CommonCoverage;

import java.util.ArrayList;

/**
 * PK相同保障适配器
 * 
 */
public class PkSameCommoncoveragesAdapter extends BaseAdapter {
	private Activity context;
	private LayoutInflater mInflater;

	private ArrayList<CommonCoverage> commonCoverages;
	// 0: left side removed, 1: right side removed, otherwise both sides shown
	private int deletePosition = 2;
	public PkSameCommoncoveragesAdapter(Activity mContext) {
		this.context = mContext;
		mInflater = LayoutInflater.from(context);
		commonCoverages = new ArrayList<CommonCoverage>();
	}

	/**
	 * Keeps the caller's list as is: each row is a pair, the left entry then the right one. It
	 * must not be null, because getCount calls size() on it.
	 */
	public void refresh(ArrayList<CommonCoverage> commonCoverages) {
		this.commonCoverages = commonCoverages;
		notifyDataSetChanged();
	}
	/**
	 * Applies to all rows at once, not to one position; any value other than 0 or 1 brings back
	 * the two-sided display.
	 */
	public void setPositionDelete(int pos){
		deletePosition = pos;
		notifyDataSetChanged();
	}
	/**
	 * Integer division drops an unpaired last entry: 5 entries give 2 rows, and the fifth entry is
	 * never shown.
	 */
	@Override
	public int getCount() {
		return commonCoverages.size() / 2;
	}

	@Override
	public Object getItem(int position) {
		return commonCoverages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Row n reads entries 2n and 2n+1, so row 1 pairs entries 2 and 3.
		CommonCoverage leftCoverage = commonCoverages.get(position * 2);
		CommonCoverage rightCoverage = commonCoverages.get(position * 2 + 1);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.pk_same_commoncoverages_listitem,
					null);
			holder = new ViewHolder();
			holder.coverage_name_text = (TextView) convertView
					.findViewById(R.id.coverage_name_text);

			holder.amount_left_text = (TextView) convertView
					.findViewById(R.id.amount_left_text);
			holder.amount_right_text = (TextView) convertView
					.findViewById(R.id.amount_right_text);
			holder.pk_first_layout = (LinearLayout)convertView.findViewById(R.id.pk_first_layout);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each branch writes all three texts and the background, so a recycled row keeps nothing
		// from its previous binding.
		if(deletePosition == 0){
			// The name always comes from the right entry, in every branch.
			holder.coverage_name_text.setText(rightCoverage.getCoverageName());
			holder.amount_left_text.setText("");
			holder.amount_right_text.setText(rightCoverage.getAmount());
			holder.pk_first_layout.setBackgroundColor(context.getResources().getColor(R.color.main_bg));
		}else if(deletePosition == 1){
			holder.coverage_name_text.setText(rightCoverage.getCoverageName());
			holder.amount_left_text.setText(leftCoverage.getAmount());
			holder.amount_right_text.setText("");
			holder.pk_first_layout.setBackgroundColor(context.getResources().getColor(R.color.main_bg));

		}else{
			holder.coverage_name_text.setText(rightCoverage.getCoverageName());
			holder.amount_left_text.setText(leftCoverage.getAmount());
			holder.amount_right_text.setText(rightCoverage.getAmount());
			holder.pk_first_layout.setBackgroundColor(context.getResources().getColor(R.color.white));
			
		}

		return convertView;

	}

	static class ViewHolder {
		TextView coverage_name_text, amount_left_text, amount_right_text;
		LinearLayout pk_first_layout;
	}
}
