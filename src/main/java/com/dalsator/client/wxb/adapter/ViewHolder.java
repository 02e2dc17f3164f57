/*
 * Holds a single icon ImageView and is visible only inside this package.
 */
package com.dalsator.client.wxb.adapter;

import android.widget.ImageView;

class ViewHolder {
	ImageView icon;
}
