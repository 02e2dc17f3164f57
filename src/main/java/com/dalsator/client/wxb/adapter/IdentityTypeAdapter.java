/*
 * Lists identity types held as maps, one text row per map, showing the String stored under
 * nameKey. The public constructor fixes that key. The protected one lets a subclass choose another
 * key while keeping the same layout, recycling and refresh behaviour. refresh replaces the backing
 * list and redraws.
 */
package com.dalsator.client.wxb.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalsator.client.wxb.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Listview的Adapter
 */
public class IdentityTypeAdapter extends BaseAdapter {

	private Activity context;
	private LayoutInflater mInflater;
	/**
	 * Each map needs a String under nameKey; getView casts it, so any other type throws
	 * ClassCastException.
	 */
	ArrayList<Map<String, Object>> identityTypes;
	/**
	 * Map key of the shown name: "typeChinese" here, "nameChinese" in RelationshipAdapter.
	 */
	private String nameKey;

	public IdentityTypeAdapter(Activity context) {
		// Delegates so both constructors share one setup path and differ only in the key they
		// read.
		this(context, "typeChinese");
	}

	protected IdentityTypeAdapter(Activity context, String nameKey) {
		this.context = context;
		this.nameKey = nameKey;
		mInflater = LayoutInflater.from(this.context);
		// Starts empty so getCount is 0 before refresh supplies data.
		identityTypes = new ArrayList<Map<String, Object>>();
	}

	//刷新后台返回的数据
	public void refresh(ArrayList<Map<String, Object>> identityTypes) {
		this.identityTypes = identityTypes;
		notifyDataSetChanged();
	}

	// 获取item的个数
	@Override
	public int getCount() {
		return identityTypes.size();
	}

	// 获取item内容
	@Override
	public Object getItem(int position) {
		return identityTypes.get(position);
	}

	// 获取item的id
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> map = identityTypes.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.dialog_listitem_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.textView = (TextView) convertView.findViewById(R.id.name_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// A map with no entry under nameKey yields null, which TextView shows as empty text rather
		// than throwing.
		viewHolder.textView.setText((String)map.get(nameKey));
		return convertView;
	}

	static class ViewHolder {
		TextView textView;
	}
}
