package com.dalsator.client.wxb.entity;

import java.util.ArrayList;

/**
 * 提交订单时的保单信息, written out by Gson inside AddOrderInfo, so the field names are the JSON
 * keys ("policies" element of order/addOrder.do).
 */
public class AddPolicieInfo {

	private ApplicationInfo applicationInfo;//投保人
	private ArrayList<InsuredInfo> insuredInfoList;//被保险人
	private ArrayList<BeneficiaryInfo> beneficiaryInfoList;//受益人, empty for 法定受益人
	private int beneficiaryType;//受益人类型
	private String insurancePeriod;//保险期间
	private long beginTime;//起保时间

	public AddPolicieInfo() {
		super();
	}

	public void setApplicationInfo(ApplicationInfo applicationInfo) {
		this.applicationInfo = applicationInfo;
	}

	public void setInsuredInfoList(ArrayList<InsuredInfo> insuredInfoList) {
		this.insuredInfoList = insuredInfoList;
	}

	public void setBeneficiaryInfoList(ArrayList<BeneficiaryInfo> beneficiaryInfoList) {
		this.beneficiaryInfoList = beneficiaryInfoList;
	}

	public void setBeneficiaryType(int beneficiaryType) {
		this.beneficiaryType = beneficiaryType;
	}

	public String getInsurancePeriod() {
		return insurancePeriod;
	}

	public void setInsurancePeriod(String insurancePeriod) {
		this.insurancePeriod = insurancePeriod;
	}

	public long getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
	}

}
