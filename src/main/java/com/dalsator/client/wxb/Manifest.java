/*
 * Holds the permission name used by the Baidu map location service.
 */
package com.dalsator.client.wxb;

public final class Manifest
{
	public static final class permission
	{
		/**
		 * 百度地图
		 */
		public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
	}

}
