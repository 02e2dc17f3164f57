package com.dalsator.client.wxb.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存: bitmaps by URL, up to an eighth of the app's memory, the least recently used
 * dropped first. Safe to use from several threads.
 */
public class ImageCache {

	private final LruCache<String, Bitmap> cache;

	public ImageCache() {
		int maxSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
		cache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public boolean isCached(String url) {
		return url != null && cache.get(url) != null;
	}

	public Bitmap get(String url) {
		return url == null ? null : cache.get(url);
	}

	public void put(String url, Bitmap bitmap) {
		if (url != null && bitmap != null) {
			cache.put(url, bitmap);
		}
	}
}
