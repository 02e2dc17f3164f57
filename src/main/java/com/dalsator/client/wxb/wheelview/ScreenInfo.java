/*
 * Reads the pixel height of the display that the given activity's window is on, so that other
 * views can be sized from it.
 */
package com.dalsator.client.wxb.wheelview;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸
 */
public class ScreenInfo
{
	private Activity activity;

	public ScreenInfo(Activity activity)
	{
		this.activity = activity;
	}

	/**
	 * 屏幕高度（像素）
	 */
	public int getHeight()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}
}
