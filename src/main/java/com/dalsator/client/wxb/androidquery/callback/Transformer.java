/*
 * Converts the raw response bytes, URL, encoding and status into a value of the requested type.
 */
package com.dalsator.client.wxb.androidquery.callback;

import com.androidquery.callback.AjaxStatus;

public interface Transformer {

	public <T> T transform(String url, Class<T> type, String encoding, byte[] data, AjaxStatus status);
}
