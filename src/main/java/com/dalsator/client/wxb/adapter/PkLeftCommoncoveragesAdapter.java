/*
 * Lists common coverages for the left side of a comparison, each row showing the coverage type
 * name and the amount in the left column. The row layout is the same one the right-side adapter
 * uses, and this adapter writes only amount_left_text, never amount_right_text.
 */
package com.dalsator.client.wxb.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalsator.client.wxb.R;
import com.dalsator.client.wxb.entity.CommonCoverage;

import java.util.ArrayList;

/**
 * PK公共保障适配器(左边)
 * 
 */
public class PkLeftCommoncoveragesAdapter extends BaseAdapter {
	private Activity context;
	private LayoutInflater mInflater;

	private ArrayList<CommonCoverage> commonCoverages;

	public PkLeftCommoncoveragesAdapter(Activity mContext) {
		this.context = mContext;
		mInflater = LayoutInflater.from(context);
		commonCoverages = new ArrayList<CommonCoverage>();
	}

	/**
	 * Stores the given list as is; it must not be null, since getCount calls size() on it.
	 */
	public void refresh(ArrayList<CommonCoverage> commonCoverages) {

		this.commonCoverages = commonCoverages;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return commonCoverages.size();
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
		// The entry is read before any view work, so a position past the end of the list throws
		// before anything is inflated.
		CommonCoverage commonCoverage = commonCoverages.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.pk_commoncoverages_listitem,
					null);
			holder = new ViewHolder();
			holder.coverage_name_text = (TextView) convertView
					.findViewById(R.id.coverage_name_text);

			holder.amount_left_text = (TextView) convertView
					.findViewById(R.id.amount_left_text);
			holder.amount_right_text = (TextView) convertView
					.findViewById(R.id.amount_right_text);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Uses getCoverageTypeName, while the same-coverage adapter shows getCoverageName.
		holder.coverage_name_text.setText(commonCoverage
				.getCoverageTypeName());
		holder.amount_left_text.setText(commonCoverage.getAmount());

		return convertView;

	}

	static class ViewHolder {
		TextView coverage_name_text, amount_left_text, amount_right_text;
	}
}
