package com.dalsator.client.wxb.entity;

import org.json.JSONObject;

/**
 * 受益人。Same keys as the applicant (ApplicationInfo), which holds every member; the order screen
 * leaves postcode and address unset, so Gson does not send them for this entry.
 */
public class BeneficiaryInfo extends ApplicationInfo {

	private static final long serialVersionUID = 1L;

	public BeneficiaryInfo() {
		super();
	}

	public BeneficiaryInfo(JSONObject jsonOBJ) {
		super(jsonOBJ);
	}

}
