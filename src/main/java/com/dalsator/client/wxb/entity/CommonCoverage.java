package com.dalsator.client.wxb.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 通用责任 (element of a goods' "commonCoverages"). Serializable because GoodsInfo is kept in the
 * ACache. Values are read with optString, so they are "" rather than null.
 */
public class CommonCoverage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String coverageTypeId;
	private String coverageTypeName;
	private String coverageName;
	private String amount;//保额, display text such as "10万"

	public CommonCoverage(JSONObject dataJson) {
		super();
		coverageTypeId = dataJson.optString("coverageTypeId");
		coverageTypeName = dataJson.optString("coverageTypeName");
		coverageName = dataJson.optString("coverageName");
		amount = dataJson.optString("amount");
	}

	public String getCoverageTypeId() {
		return coverageTypeId;
	}

	public String getCoverageTypeName() {
		return coverageTypeName;
	}

	public String getCoverageName() {
		return coverageName;
	}

	public String getAmount() {
		return amount;
	}

}
