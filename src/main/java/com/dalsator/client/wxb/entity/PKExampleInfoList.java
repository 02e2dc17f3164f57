/*
 * Wraps a JSON array as a list of PKExampleInfo in array order; both constructors start with an
 * empty list.
 */
package com.dalsator.client.wxb.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PKExampleInfoList {

	ArrayList<PKExampleInfo> list;
	
	public PKExampleInfoList()
	{
		list = new ArrayList<PKExampleInfo>();
	}
	
	public PKExampleInfoList(JSONArray dataJson) throws JSONException
	{
		list = new ArrayList<PKExampleInfo>();
		if (dataJson != null) 
		{
			for (int i = 0; i < dataJson.length(); i++) 
			{
				// A non-object element becomes null here, so its PKExampleInfo keeps all defaults.
				list.add(new PKExampleInfo(dataJson.optJSONObject(i)));
			}
		}
	}

	public ArrayList<PKExampleInfo> getList() {
		return list;
	}

	public void setList(ArrayList<PKExampleInfo> list) {
		this.list = list;
	}
	

}
