/*
 * Public, mutable image-loading settings: anchor starts at Float.MAX_VALUE, both cache flags start
 * true, and the other fields start at zero or null.
 */
package com.dalsator.client.wxb.androidquery.callback;

import android.graphics.Bitmap;

public class ImageOptions {


	public Bitmap preset;
	

	public int fallback;
	
	public int policy;
	
	public float ratio;
	
	public int targetWidth;
	
	public int round;
	
	public int animation;

	public float anchor = Float.MAX_VALUE;

	public boolean memCache = true;
	
	public boolean fileCache = true;

}
