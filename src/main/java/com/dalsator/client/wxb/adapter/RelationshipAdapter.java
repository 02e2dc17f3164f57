package com.dalsator.client.wxb.adapter;

import android.app.Activity;

/**
 * 关系选择对话框的Adapter: the rows of IdentityTypeAdapter, showing each map's "nameChinese".
 */
public class RelationshipAdapter extends IdentityTypeAdapter {

	public RelationshipAdapter(Activity context) {
		super(context, "nameChinese");
	}

}
