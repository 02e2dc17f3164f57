package com.dalsator.client.wxb.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.dalsator.client.wxb.entity.ImageItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理: photo rotation, scaling and compression.
 */
public class ImageUtils {

	private static final String TAG = "ImageUtils";

	/**
	 * The photo of item scaled so its longer side is at most size pixels and turned upright;
	 * null when the file does not decode.
	 */
	public static Bitmap getImageAfterTransformed(ImageItem item, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(item.imagePath, options);
		int longer = Math.max(options.outWidth, options.outHeight);
		int sampleSize = 1;
		while (longer / (sampleSize * 2) >= size) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(item.imagePath, options);
		if (bitmap == null) {
			return null;
		}
		longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longer > size) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(bitmap.getWidth() * size / longer, 1),
					Math.max(bitmap.getHeight() * size / longer, 1), true);
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		int degree = item.orientation != 0 ? item.orientation : readPictureDegree(item.imagePath);
		if (degree != 0) {
			Bitmap rotated = rotateBitmap(degree, bitmap);
			if (rotated != bitmap) {
				bitmap.recycle();
			}
			bitmap = rotated;
		}
		return bitmap;
	}

	/**
	 * Writes the bitmap to path as a JPEG, creating its folder; a null bitmap writes nothing.
	 */
	public static void saveBitmapToFile(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return;
		}
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "cannot save " + path, e);
		}
	}

	/**
	 * 读取图片的旋转角度 (EXIF): 0, 90, 180 or 270.
	 */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			Log.e(TAG, "cannot read EXIF of " + path, e);
			return 0;
		}
	}

	/**
	 * Re-encodes the bitmap as a JPEG of lower and lower quality until it takes at most maxKb
	 * kilobytes (or the quality is down to 10), and decodes that.
	 */
	public static Bitmap compressImage(Bitmap image, int maxKb) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		while (baos.size() > maxKb * 1024 && quality > 10) {
			quality -= 10;
			baos.reset();
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		byte[] data = baos.toByteArray();
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * 旋转图片: a new bitmap turned by degree.
	 */
	public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
