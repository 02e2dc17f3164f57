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
 * 已选图片的Adapter (bottom strip of the photo picker). PhotoListAdapter keeps the list; only the
 * row differs: the photo with a delete mark. A tap on the item removes it (handled by the screen).
 */
public class PhotosSelectBottomAdapter extends PhotoListAdapter {

	public PhotosSelectBottomAdapter(Activity context, ArrayList<ImageItem> imageItemList) {
		super(context, imageItemList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView photo = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.photos_bottom_selected_item_layout, null);
			photo = (ImageView) convertView.findViewById(R.id.photos_select_item_photo_selected);
			convertView.setTag(photo);
		} else {
			photo = (ImageView) convertView.getTag();
		}
		ImageItem item = (ImageItem) getItem(position);
		UniversalImageLoader.getInstance().displayImage(item.imagePath, photo);
		return convertView;
	}

}
