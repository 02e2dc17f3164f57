package com.dalsator.client.wxb.entity;

import org.json.JSONObject;

/**
 * 被保险人。Same keys as the applicant (ApplicationInfo), which holds every member; the order screen
 * leaves postcode and address unset, so Gson does not send them for this entry.
 */
public class InsuredInfo extends ApplicationInfo {

	private static final long serialVersionUID = 1L;

	public InsuredInfo() {
		super();
	}

	public InsuredInfo(JSONObject jsonOBJ) {
		super(jsonOBJ);
	}

}
