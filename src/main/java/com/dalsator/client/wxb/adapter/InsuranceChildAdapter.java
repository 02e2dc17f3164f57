/*
 * Lists the child entries of an insurance type and highlights one chosen row. The chosen row is a
 * stored position that getView compares against. setSelectedPosition only stores it, so the
 * highlight moves only after notifyDataSetChanged or setChilds. setChilds replaces the list and
 * redraws.
 */
package com.dalsator.client.wxb.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsator.client.wxb.R;
import com.dalsator.client.wxb.entity.InsuranceTypeChild;

import java.util.ArrayList;

/**
 * 保险类型子项Adapter
 */
public class InsuranceChildAdapter extends BaseAdapter {

	private Activity context;
	private LayoutInflater mInflater;
	ArrayList<InsuranceTypeChild> childs;
	/**
	 * -1 matches no position, so no row is highlighted until one is set.
	 */
	private int selectedPosition = -1;

	/**
	 * childs stays null with this constructor, so setChilds must be called before the adapter is
	 * attached or getCount runs.
	 */
	public InsuranceChildAdapter(Activity context) {
		this.context = context;
		mInflater = LayoutInflater.from(this.context);
	}

	public InsuranceChildAdapter(Activity context, ArrayList<InsuranceTypeChild> childs) {
		this.context = context;
		mInflater = LayoutInflater.from(this.context);
		this.childs = childs;
	}

	public ArrayList<InsuranceTypeChild> getChilds() {
		return childs;
	}

	public void setChilds(ArrayList<InsuranceTypeChild> childs) {
		this.childs = childs;
		notifyDataSetChanged();
	}

	public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

	@Override
	public int getCount() {
		return childs.size();
	}

	@Override
	public Object getItem(int position) {
		return childs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InsuranceTypeChild child = childs.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.insurance_type_child_listitem, null);
			viewHolder = new ViewHolder();
			viewHolder.textView = (TextView) convertView.findViewById(R.id.type_child_item_txt);
			viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.type_child_item_layout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both branches set the background, so a recycled row that was highlighted is reset when
		// reused elsewhere. For example, after setSelectedPosition(2) and a redraw, only row 2
		// gets assist_color.
		if(selectedPosition==position){
			viewHolder.layout.setBackgroundResource(R.color.assist_color);
		}else{
			viewHolder.layout.setBackgroundResource(R.drawable.selector_insurance_type_child);
		}
		viewHolder.textView.setText(child.getChildName());
		return convertView;
	}

	static class ViewHolder {
		TextView textView;
		RelativeLayout layout;
	}
}
