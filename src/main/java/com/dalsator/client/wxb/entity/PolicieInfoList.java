/*
 * Wraps a JSON array as a list of PolicieInfo, one per element in order; OrderInfo builds it from
 * the policies array.
 */
package com.dalsator.client.wxb.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PolicieInfoList {

	ArrayList<PolicieInfo> list;
	
	public PolicieInfoList()
	{
		list = new ArrayList<PolicieInfo>();
	}
	
	public PolicieInfoList(JSONArray dataJson) throws JSONException
	{
		list = new ArrayList<PolicieInfo>();
		if (dataJson != null) 
		{
			for (int i = 0; i < dataJson.length(); i++) 
			{
				// optJSONObject passes a non-object element to PolicieInfo as null.
				list.add(new PolicieInfo(dataJson.optJSONObject(i)));
			}
		}
	}

	public ArrayList<PolicieInfo> getList() {
		return list;
	}

	public void setList(ArrayList<PolicieInfo> list) {
		this.list = list;
	}
	

}
