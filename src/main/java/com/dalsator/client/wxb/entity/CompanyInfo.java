package com.dalsator.client.wxb.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 保险公司 ("companyInfo" of a goods). Serializable because GoodsInfo is kept in the ACache.
 */
public class CompanyInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String companyName;
	private String hotline;//客服电话
	private String logoImageId;

	/**
	 * A null object leaves every field null.
	 */
	public CompanyInfo(JSONObject dataJson) {
		super();
		if (dataJson != null) {
			companyName = dataJson.optString("companyName");
			hotline = dataJson.optString("hotline");
			logoImageId = dataJson.optString("logoImageId");
		}
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getHotline() {
		return hotline;
	}

	public String getLogoImageId() {
		return logoImageId;
	}

}
