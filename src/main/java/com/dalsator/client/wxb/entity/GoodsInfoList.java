package com.dalsator.client.wxb.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 产品列表 (BIZOBJ of goods/getGoodsList.do).
 */
public class GoodsInfoList {

	ArrayList<GoodsInfo> list;

	/**
	 * list is always non-null. A null array gives an empty list.
	 */
	public GoodsInfoList(JSONArray dataJson) throws JSONException
	{
		list = new ArrayList<GoodsInfo>();
		if (dataJson != null)
		{
			for (int i = 0; i < dataJson.length(); i++)
			{
				list.add(new GoodsInfo(dataJson.optJSONObject(i)));
			}
		}
	}

	/**
	 * Returns the live list, not a copy: the screens keep it and append the next pages to it.
	 */
	public ArrayList<GoodsInfo> getList() {
		return list;
	}

}
