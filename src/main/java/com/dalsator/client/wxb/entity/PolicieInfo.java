package com.dalsator.client.wxb.entity;

import org.json.JSONObject;

/**
 * 订单中的一张保单, as the server sends it in an order's "policies" array. It is the policy the
 * order screen sent (AddPolicieInfo) plus what the server adds after underwriting.
 */
public class PolicieInfo extends AddPolicieInfo {

	private String policyId;
	private int status;//1 核保成功, 0 核保中, -1 核保失败
	private String policyNumber;//保单号
	private String reason;//核保失败原因
	private long policyTime;//出单时间

	/**
	 * A null object (a non-object entry of the array) leaves the defaults.
	 */
	public PolicieInfo(JSONObject dataJson) {
		super();
		if (dataJson != null) {
			policyId = dataJson.optString("policyId");
			status = dataJson.optInt("status");
			policyNumber = dataJson.optString("policyNumber");
			reason = dataJson.optString("reason");
			policyTime = dataJson.optLong("policyTime");
			setBeginTime(dataJson.optLong("beginTime"));
			setInsurancePeriod(dataJson.optString("insurancePeriod"));
		}
	}

	public String getPolicyId() {
		return policyId;
	}

	public int getStatus() {
		return status;
	}

	public String getPolicyNumber() {
		return policyNumber;
	}

	public String getReason() {
		return reason;
	}

	public long getPolicyTime() {
		return policyTime;
	}

}
