/*
 * Binds a list of image buckets to album rows. Each row shows the bucket's first image, its name
 * with its count, and a badge with how many of its images are selected. Rows reuse their views
 * through a ViewHolder stored as the view tag. refresh swaps the list reference and redraws.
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
import com.dalsator.client.wxb.entity.ImageBucket;
import com.dalsator.client.wxb.imageLoad.ImageLoader;

import java.util.ArrayList;

/**
 * 图片选择页面Adapter
 */
public class AlbumSelectAdapter extends BaseAdapter {

	private Activity context;
	private ArrayList<ImageBucket> bucketList;
	private ImageLoader mImageLoader;
	
	/**
	 * Leaves bucketList, context and mImageLoader null, so getCount and getView need the
	 * two-argument constructor.
	 */
	public AlbumSelectAdapter() {
		super();
	}

	public AlbumSelectAdapter(Activity context, ArrayList<ImageBucket> bucketList) {
		super();
		this.context = context;
		this.bucketList = bucketList;
		mImageLoader = new ImageLoader(context);
	}

	//刷新数据
	public void refresh(ArrayList<ImageBucket> bucketList) {
		this.bucketList = bucketList;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return bucketList.size();
	}

	@Override
	public Object getItem(int position) {
		return bucketList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		ImageBucket imageBucket = bucketList.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.album_item_layout, null);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.album_item_image);
			viewHolder.text = (TextView) convertView.findViewById(R.id.album_item_text);
			viewHolder.num = (TextView) convertView.findViewById(R.id.album_item_text_selected_num);
			convertView.setTag(viewHolder);
		} else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Each bucket needs at least one image, because the thumbnail is the first entry of
		// imageList; an empty imageList throws IndexOutOfBoundsException here.
		String imagePath = bucketList.get(position).imageList.get(0).imagePath;
		// The placeholder goes in before DisplayImage so a recycled row does not keep showing the
		// previous bucket's picture while the new one loads.
		viewHolder.image.setImageResource(R.drawable.img_no_found);
		mImageLoader.DisplayImage(imagePath, viewHolder.image, false);

		// For example, a bucket named "Camera" with count 12 shows "Camera (12)".
		viewHolder.text.setText(imageBucket.bucketName+" ("+imageBucket.count+")");

		int num = imageBucket.selectedNum;
		// The badge is shown only for a positive count. GONE in the other case hides a stale badge
		// left on a recycled row.
		if (num > 0) {
			viewHolder.num.setVisibility(View.VISIBLE);
			viewHolder.num.setText(num+"");
		} else {
			viewHolder.num.setVisibility(View.GONE);
		}

		return convertView;
	}

	class ViewHolder {
		private ImageView image;
		private TextView text,num;
	}

}
