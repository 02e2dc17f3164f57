package com.dalsator.client.wxb.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalsator.client.wxb.R;
import com.dalsator.client.wxb.entity.ImageItem;
import com.dalsator.client.wxb.imageLoad.UniversalImageLoader;

import java.util.ArrayList;

/**
 * 相册图片选择页面的图片Adapter (GridView). PhotoListAdapter keeps the list; this adapter draws
 * each photo with its selected mark. The screen toggles isSelected on a tap and refreshes.
 */
public class PhotosSelectAdapter extends PhotoListAdapter {

	public PhotosSelectAdapter(Activity context, ArrayList<ImageItem> imageItemList) {
		super(context, imageItemList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.photos_select_item_layout, null);
			holder = new ViewHolder();
			holder.photo = (ImageView) convertView.findViewById(R.id.photos_select_item_photo);
			holder.icon = (ImageView) convertView.findViewById(R.id.photos_select_item_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageItem item = (ImageItem) getItem(position);
		UniversalImageLoader.getInstance().displayImage(item.imagePath, holder.photo);
		// Set on every bind, so a recycled cell does not keep the mark of another photo.
		holder.icon.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
		return convertView;
	}

	static class ViewHolder {
		ImageView photo;
		ImageView icon;
	}

}
