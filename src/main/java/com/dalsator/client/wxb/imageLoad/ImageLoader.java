package com.dalsator.client.wxb.imageLoad;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.List;

/**
 * Shows local pictures in list rows through UniversalImageLoader, which loads them off the main
 * thread, keeps them in memory and skips results for a row that now shows another picture.
 */
public class ImageLoader {

	public ImageLoader(Context context) {
	}

	/**
	 * @param onlyFromCache true: show the picture only when it is already in memory
	 */
	public void DisplayImage(String path, ImageView imageView, boolean onlyFromCache) {
		if (!onlyFromCache) {
			UniversalImageLoader.getInstance().displayImage(path, imageView);
			return;
		}
		List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri("file://" + path,
				UniversalImageLoader.getInstance().getImageLoader().getMemoryCache());
		if (!cached.isEmpty()) {
			imageView.setImageBitmap(cached.get(0));
		}
	}
}
