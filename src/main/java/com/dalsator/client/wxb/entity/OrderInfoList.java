package com.dalsator.client.wxb.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 订单列表 (BIZOBJ of order/getUserOrderList.do).
 */
public class OrderInfoList {

	ArrayList<OrderInfo> list;

	public OrderInfoList()
	{
		list = new ArrayList<OrderInfo>();
	}

	/**
	 * list is always non-null. A null array gives an empty list.
	 */
	public OrderInfoList(JSONArray dataJson) throws JSONException
	{
		list = new ArrayList<OrderInfo>();
		if (dataJson != null)
		{
			for (int i = 0; i < dataJson.length(); i++)
			{
				list.add(new OrderInfo(dataJson.optJSONObject(i)));
			}
		}
	}

	/**
	 * Returns the live list, not a copy: the screens keep it and append the next pages to it.
	 */
	public ArrayList<OrderInfo> getList() {
		return list;
	}

}
