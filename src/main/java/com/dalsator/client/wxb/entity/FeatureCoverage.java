package com.dalsator.client.wxb.entity;

import org.json.JSONObject;

/**
 * 特色责任 (element of a goods' "featureCoverages"). The server sends only coverageName; the
 * other CommonCoverage values stay "".
 */
public class FeatureCoverage extends CommonCoverage {

	private static final long serialVersionUID = 1L;

	public FeatureCoverage(JSONObject dataJson) {
		super(dataJson);
	}

}
