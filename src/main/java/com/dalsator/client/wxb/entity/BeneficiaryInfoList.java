/*
 * Wraps a list of BeneficiaryInfo objects, built one per element of a JSON array or supplied
 * through setList.
 */
package com.dalsator.client.wxb.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class BeneficiaryInfoList implements Serializable {
	private static final long serialVersionUID = 1L;
	private ArrayList<BeneficiaryInfo> list;

	/**
	 * Leaves list null until setList is called, whereas the JSON constructor always creates a
	 * list.
	 */
	public BeneficiaryInfoList() {
		super();
	}

	/**
	 * A null or empty array yields an empty list, not null.
	 */
	public BeneficiaryInfoList(JSONArray jSONArray) throws JSONException {
		super();
		list = new ArrayList<BeneficiaryInfo>();
		if (jSONArray != null) {
			for (int i = 0; i < jSONArray.length(); i++) {
				// optJSONObject returns null for an element that is not a JSON object, so such an
				// element passes null to BeneficiaryInfo. Either way, the list keeps one entry per
				// array element.
				list.add(new BeneficiaryInfo(jSONArray.optJSONObject(i)));
			}
		}
	}

	public ArrayList<BeneficiaryInfo> getList() {
		return list;
	}

	public void setList(ArrayList<BeneficiaryInfo> list) {
		this.list = list;
	}

}
