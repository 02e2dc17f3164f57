package com.dalsator.client.wxb.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.dalsator.client.wxb.entity.ImageBucket;
import com.dalsator.client.wxb.entity.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 相册: the device's pictures from its media store, grouped by folder (bucket).
 */
public class AlbumHelper {

	private static final String TAG = "AlbumHelper";

	private static final String[] COLUMNS = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
			MediaStore.Images.Media.ORIENTATION };

	private ContentResolver cr;

	public AlbumHelper(Context context) {
		cr = context.getContentResolver();
	}

	/**
	 * Every folder that holds pictures, newest pictures first; empty when there are none.
	 */
	public ArrayList<ImageBucket> getImagesBucketList() {
		LinkedHashMap<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, COLUMNS, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String path = cursor.getString(1);
					if (path == null) {
						continue;
					}
					String bucketId = notNull(cursor.getString(2));
					ImageBucket bucket = buckets.get(bucketId);
					if (bucket == null) {
						bucket = new ImageBucket();
						bucket.bucketId = bucketId;
						bucket.bucketName = notNull(cursor.getString(3));
						bucket.imageList = new ArrayList<ImageItem>();
						bucket.selectedNum = 0;
						buckets.put(bucketId, bucket);
					}
					ImageItem item = new ImageItem();
					item.imageId = String.valueOf(cursor.getLong(0));
					item.imagePath = path;
					item.orientation = cursor.getInt(4);
					item.isSelected = false;
					bucket.imageList.add(item);
					bucket.count = bucket.imageList.size();
				}
			} finally {
				cursor.close();
			}
		}
		Log.d(TAG, "buckets: " + buckets.size());
		return new ArrayList<ImageBucket>(buckets.values());
	}

	/**
	 * The folder (id and name) of the picture at path; both "" when it is not found.
	 */
	public ImageBucket getBucketByImagePath(String path) {
		ImageBucket bucket = new ImageBucket();
		bucket.bucketId = "";
		bucket.bucketName = "";
		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
				MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
				MediaStore.Images.Media.DATA + "=?", new String[] { path }, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					bucket.bucketId = notNull(cursor.getString(0));
					bucket.bucketName = notNull(cursor.getString(1));
				}
			} finally {
				cursor.close();
			}
		}
		return bucket;
	}

	private static String notNull(String s) {
		return s == null ? "" : s;
	}
}
