/*
 * Wraps a JSON array as a list of InsuredInfo, one entry per array element in order.
 */
package com.dalsator.client.wxb.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class InsuredInfoList implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private ArrayList<InsuredInfo> list;
	
	/**
	 * Leaves list null, so getList returns null here, while the JSON constructor always creates a
	 * list.
	 */
	public InsuredInfoList()
	{
		
	}
	
	public InsuredInfoList(JSONArray dataJson) throws JSONException
	{
		list = new ArrayList<InsuredInfo>();
		if (dataJson != null) 
		{
			for (int i = 0; i < dataJson.length(); i++) 
			{
				list.add(new InsuredInfo(dataJson.optJSONObject(i)));
			}
		}
	}

	public ArrayList<InsuredInfo> getList() {
		return list;
	}

	public void setList(ArrayList<InsuredInfo> list) {
		this.list = list;
	}

	
	
}
