package com.dalsator.client.wxb.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 背景图: a drawable decoded at the size of the screen rather than at its own size.
 */
public class BgUtil {

	/**
	 * Decodes resId no larger than needed, then scales it to the screen width keeping its
	 * proportions (to the screen height instead when it would be taller than the screen).
	 */
	public static Bitmap getSuitableBg(Context context, int screenWidth, int screenHeight, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId, options);
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= screenWidth && options.outHeight / (sampleSize * 2) >= screenHeight) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
		if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0 || screenWidth <= 0 || screenHeight <= 0) {
			return bitmap;
		}
		int width = screenWidth;
		int height = bitmap.getHeight() * screenWidth / bitmap.getWidth();
		if (height > screenHeight) {
			height = screenHeight;
			width = bitmap.getWidth() * screenHeight / bitmap.getHeight();
		}
		if (width == bitmap.getWidth() && height == bitmap.getHeight()) {
			return bitmap;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(width, 1), Math.max(height, 1), true);
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}
}
