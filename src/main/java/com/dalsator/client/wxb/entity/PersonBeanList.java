/*
 * Serializable wrapper that turns a JSON array into a list of PersonBean, one entry per element in
 * array order.
 */
package com.dalsator.client.wxb.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PersonBeanList implements Serializable{

	private static final long serialVersionUID = 1L;
	
	ArrayList<PersonBean> personBeanList ;
	
	/**
	 * Starts with an empty list, so getPersonBeanList returns null only after a setter passes
	 * null.
	 */
	public PersonBeanList()
	{
		personBeanList = new ArrayList<>();
	}
	
	public PersonBeanList(JSONArray dataJson) throws JSONException
	{
		personBeanList = new ArrayList<>();
		if (dataJson != null) 
		{
			for (int i = 0; i < dataJson.length(); i++) 
			{
				personBeanList.add(new PersonBean(dataJson.optJSONObject(i)));
			}
		}
	}

	public ArrayList<PersonBean> getPersonBeanList() {
		return personBeanList;
	}

	public void setPersonBeanList(ArrayList<PersonBean> personBeanList) {
		this.personBeanList = personBeanList;
	}

	
}
