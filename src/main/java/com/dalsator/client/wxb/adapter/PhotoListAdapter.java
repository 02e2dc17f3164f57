/*
 * Feeds photo cells from one mixed dataList that holds either ImageItem entries, or String paths
 * followed by UploadBitmap entries, depending on which constructor or refresh overload filled it.
 * getView picks how to draw each cell from the runtime type of its entry. Paths and non-add
 * ImageItems go through UniversalImageLoader with a listener that fades an image in the first time
 * its URI finishes loading. Add entries show the add-photo icon, and UploadBitmaps show their
 * bitmap directly. Both refresh overloads rebuild dataList in place and then call
 * notifyDataSetChanged.
 */
package com.dalsator.client.wxb.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dalsator.client.wxb.R;
import com.dalsator.client.wxb.entity.ImageItem;
import com.dalsator.client.wxb.entity.UploadBitmap;
import com.dalsator.client.wxb.imageLoad.UniversalImageLoader;
import com.dalsator.client.wxb.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 发布相册列表适配器
 * 
 */
public class PhotoListAdapter extends BaseAdapter {
	private static final String TAG = PhotoListAdapter.class.getSimpleName();
	private ArrayList<String> list = null;
	private ArrayList<UploadBitmap> bitmapList = null;
	/**
	 * Flattened view of the source lists that getCount, getItem and getView read, so it must be
	 * rebuilt whenever a source list changes.
	 */
	private ArrayList<Object> dataList = null;
	private ArrayList<ImageItem> imageItemList = null;
	private LayoutInflater inflater = null;
	/**
	 * One listener per adapter, but the set of already shown URIs it checks is static, so a URI
	 * faded in through any adapter instance is not faded again through another.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Starts with an empty dataList and no inflater; getView then inflates from the parent's
	 * context.
	 */
	public PhotoListAdapter() {
		dataList = new ArrayList<Object>();
	}
	
	/**
	 * A null items list becomes empty, so getCount returns 0 instead of failing.
	 */
	public PhotoListAdapter(Activity context, ArrayList<ImageItem> items) {
		imageItemList = items == null ? new ArrayList<ImageItem>() : items;
		dataList = new ArrayList<Object>();
		dataList.addAll(imageItemList);
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Paths always come before bitmaps: with 2 paths and 3 bitmaps, positions 0 and 1 are paths
	 * and positions 2 to 4 are UploadBitmaps.
	 */
	public PhotoListAdapter(Activity context, ArrayList<String> list,
			ArrayList<UploadBitmap> bitmapList) {
		this.list = list == null ? new ArrayList<String>() : list;
		this.bitmapList = bitmapList == null ? new ArrayList<UploadBitmap>()
				: bitmapList;
		dataList = new ArrayList<Object>();
		dataList.addAll(this.list);
		dataList.addAll(this.bitmapList);
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Replaces the ImageItem source, and any path or bitmap entries from the two-list form are
	 * dropped because dataList is emptied first.
	 */
	public void refresh(ArrayList<ImageItem> items) {
		imageItemList = items == null ? new ArrayList<ImageItem>() : items;
		// The existing list is cleared and refilled rather than replaced.
		if (dataList != null) {
			dataList.clear();
		} else {
			dataList = new ArrayList<Object>();
		}
		dataList.addAll(imageItemList);
		Log.i(TAG, "dataList size " + dataList.size());
		notifyDataSetChanged();
	}

	/**
	 * Rebuilds in the same order as the matching constructor, paths then bitmaps, with null lists
	 * treated as empty.
	 */
	public void refresh(ArrayList<String> list, ArrayList<UploadBitmap> bitmapList) {
		this.list = list == null ? new ArrayList<String>() : list;
		this.bitmapList = bitmapList == null ? new ArrayList<UploadBitmap>()
				: bitmapList;
		if (dataList != null) {
			dataList.clear();
		} else {
			dataList = new ArrayList<Object>();
		}
		dataList.addAll(this.list);
		dataList.addAll(this.bitmapList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A holder is created only when no view is recycled; a recycled view carries its holder in its
	 * tag. Inflating with a null root means the parent is not used to resolve the XML root's
	 * layout params.
	 */
	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		PhotoListViewHolder holder = null;
		if (convertView == null) {
			holder = new PhotoListViewHolder();
			convertView = (inflater != null ? inflater : LayoutInflater.from(parent.getContext())).inflate(
					R.layout.release_photolist_item_layout, null);
			holder.image = (ImageView) convertView
					.findViewById(R.id.release_photolist_item_imageview);
			holder.bar = (ProgressBar) convertView
					.findViewById(R.id.release_photolist_item_ProgressBar);
			convertView.setTag(holder);
		} else {
			holder = (PhotoListViewHolder) convertView.getTag();
		}
		// An entry is an ImageItem, or a path or an UploadBitmap from the two-list constructor.
		Object obj = dataList.get(position);
		
		// Reset on every bind because the view may be recycled from another position; the progress
		// bar stays hidden on all paths.
		holder.bar.setVisibility(View.GONE);
		holder.image.setVisibility(View.VISIBLE);
		if (obj instanceof String) {
			UniversalImageLoader.getInstance().displayImage((String) obj, holder.image, animateFirstListener);
			return convertView;
		}
		if (obj instanceof UploadBitmap) {
			UploadBitmap upload = (UploadBitmap) obj;
			// An add entry shows the add-photo icon instead of its bitmap.
			if (upload.isAdd()) {
				holder.image.setImageResource(R.drawable.icon_add_photo);
			} else {
				holder.image.setImageBitmap(upload.getBitmap());
			}
			return convertView;
		}
		// Any entry that is neither a String nor an UploadBitmap is cast to ImageItem, and any
		// other type would throw ClassCastException here.
		ImageItem item = (ImageItem) obj;
		if (item.isAdd) {
			holder.image.setImageResource(R.drawable.icon_add_photo);			
		} else {
			UniversalImageLoader.getInstance().displayImage(item.imagePath, holder.image, animateFirstListener);
		}
		return convertView;
	}

	public final class PhotoListViewHolder {
		public ImageView image;
		public ProgressBar bar;
	}

	/**
	 * Animates only the first completed load of each URI, tracked in a static list that all
	 * instances share and that entries are only ever added to.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap skips both the fade and the record, so a URI whose load gives no
			// bitmap still fades on its next successful load.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades the view in over 500 ms, then records the URI so later loads of it
					// appear without fading.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
