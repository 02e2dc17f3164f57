package com.dalsator.client.wxb.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 专题列表 (BIZOBJ of section/getSectionList.do).
 */
public class SectionList {

	ArrayList<Section> list;

	/**
	 * list is always non-null. A null array gives an empty list.
	 */
	public SectionList(JSONArray dataJson) throws JSONException
	{
		list = new ArrayList<Section>();
		if (dataJson != null)
		{
			for (int i = 0; i < dataJson.length(); i++)
			{
				list.add(new Section(dataJson.optJSONObject(i)));
			}
		}
	}

	/**
	 * Returns the live list, not a copy: the screens keep it and append the next pages to it.
	 */
	public ArrayList<Section> getList() {
		return list;
	}

}
