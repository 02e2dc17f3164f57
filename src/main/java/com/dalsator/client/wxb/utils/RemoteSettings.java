/*
 * Declares one public string key constant and no other members.
 */
package com.dalsator.client.wxb.utils;

public class RemoteSettings {
	
	/**
	 * 缓存图片大小
	 */
	public static final String CACHE_SIZE = "cache_size";

}
