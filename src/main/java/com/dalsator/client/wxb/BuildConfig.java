package com.dalsator.client.wxb;

/** 
 * 产品配置
 */
public final class BuildConfig
{
	public static final boolean DEBUG = true;
}
