/*
 * Lists the parent insurance types and marks the chosen one with the main background colour, while
 * the other rows get a selector drawable. The list is fixed at construction, and no method here
 * replaces it. setSelectedPosition stores the position without redrawing, so callers must call
 * notifyDataSetChanged for the mark to move.
 */
package com.dalsator.client.wxb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsator.client.wxb.R;
import com.dalsator.client.wxb.entity.InsuranceTypeParent;

import java.util.ArrayList;

/**
 * 保险类型ParentAdapter
 */
public class InsuranceParentAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<InsuranceTypeParent> parentList;
    /**
     * -1 equals no row position, so nothing is marked at first.
     */
    private int selectedPosition = -1;

	public InsuranceParentAdapter(Context context,
			ArrayList<InsuranceTypeParent> parentList) {
		this.mInflater = LayoutInflater.from(context);
		this.parentList = parentList;
	}
	public void setSelectedPosition(int position) {
        selectedPosition = position;
    }
	public final class ViewHolder {
		public TextView textView;
		public LinearLayout layout;
	}

	@Override
	public int getCount() {
		return parentList.size();
	}

	@Override
	public Object getItem(int position) {
		return parentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		InsuranceTypeParent parent_type = parentList.get(position);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.insurance_type_parent_listitem, null);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.type_parent_item_txt);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.type_parent_item_layout);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textView.setText(parent_type.getParentName());
		// For example, with selectedPosition 0 the first row gets main_bg. The else branch
		// restores the selector on recycled rows that were marked before.
		if (selectedPosition == position) {
			holder.layout.setBackgroundResource(R.color.main_bg);
        } else {
        	holder.layout.setBackgroundResource(R.drawable.selector_insurance_price);
        }

		return convertView;
	}

}
