/*
 * Plain bean for one insurance record, filled only through setters because it has no JSON
 * constructor. Every field, the start and end times included, is a String with no parsing or
 * validation, and each stays null until set.
 */
package com.dalsator.client.wxb.entity;

public class InsuranceDetail {
	private String insuranceId;
	private String insuranceNo;
	private String insuranceName;
	private String insuranceLimit;
	/**
	 * The times are raw strings, so any ordering or date arithmetic must parse them first.
	 */
	private String insuranceStartTime;
	private String insuranceEndTime;
	
	
	public String getInsuranceId() {
		return insuranceId;
	}
	public void setInsuranceId(String insuranceId) {
		this.insuranceId = insuranceId;
	}
	public String getInsuranceNo() {
		return insuranceNo;
	}
	public void setInsuranceNo(String insuranceNo) {
		this.insuranceNo = insuranceNo;
	}
	public String getInsuranceName() {
		return insuranceName;
	}
	public void setInsuranceName(String insuranceName) {
		this.insuranceName = insuranceName;
	}
	public String getInsuranceLimit() {
		return insuranceLimit;
	}
	public void setInsuranceLimit(String insuranceLimit) {
		this.insuranceLimit = insuranceLimit;
	}
	public String getInsuranceStartTime() {
		return insuranceStartTime;
	}
	public void setInsuranceStartTime(String insuranceStartTime) {
		this.insuranceStartTime = insuranceStartTime;
	}
	public String getInsuranceEndTime() {
		return insuranceEndTime;
	}
	public void setInsuranceEndTime(String insuranceEndTime) {
		this.insuranceEndTime = insuranceEndTime;
	}
	
}
