/*
 * Self-typed callback whose getInstance creates one raw-typed shared instance on its first call
 * and returns that same instance afterwards.
 */
package com.dalsator.client.wxb.androidquery.callback;

import com.androidquery.callback.AbstractAjaxCallback;

public class WxbAjaxCallback<T> extends AbstractAjaxCallback<T, WxbAjaxCallback<T>> {

	public static WxbAjaxCallback wxbAjaxCallback;
	public static WxbAjaxCallback getInstance(){
		if (wxbAjaxCallback == null){
			wxbAjaxCallback = new WxbAjaxCallback();
		}
		return  wxbAjaxCallback;
	}
	
}
