/*
 * Specializes the generic callback base, using itself as the self type.
 */
package com.dalsator.client.wxb.androidquery.callback;

import com.androidquery.callback.AbstractAjaxCallback;

public class AjaxCallback<T> extends AbstractAjaxCallback<T, AjaxCallback<T>> {

	
}
