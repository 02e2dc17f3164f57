/*
 * Binds a list of maps to a list view, one text row per map, showing its "insurancePrice" value.
 * getView reuses a recycled row through a ViewHolder stored in the view's tag, so the lookup by id
 * runs only when a row is first inflated. getItem returns the whole map, so the caller can read
 * any other key from it.
 */
package com.dalsator.client.wxb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalsator.client.wxb.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 保险价格Adapter. Each map shows its "insurancePrice" label (data/InsuranceData); the screen
 * reads the range from the map it taps.
 */
public class InsurancePriceAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<Map<String, Object>> priceList;

	public InsurancePriceAdapter(Context context,
			ArrayList<Map<String, Object>> priceList) {
		this.mInflater = LayoutInflater.from(context);
		this.priceList = priceList;
	}

	public final class ViewHolder {
		public TextView textView;
	}

	@Override
	public int getCount() {
		return priceList.size();
	}

	@Override
	public Object getItem(int position) {
		return priceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		Map<String, Object> map = priceList.get(position);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.insurance_price_listitem, null);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.price_item_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The cast expects a String under this key; a value of any other type throws
		// ClassCastException.
		holder.textView.setText((String) map.get("insurancePrice"));

		return convertView;
	}

}
