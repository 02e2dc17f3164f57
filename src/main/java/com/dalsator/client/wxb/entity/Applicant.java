/*
 * Plain mutable holder for an applicant's name, certificate number and mobile number, with no
 * validation; fields start as null.
 */
package com.dalsator.client.wxb.entity;

public class Applicant {

	private String AppliName;
	private String AppliCerNo;
	private String AppliMobile;
	public String getAppliName() {
		return AppliName;
	}
	public void setAppliName(String appliName) {
		AppliName = appliName;
	}
	public String getAppliCerNo() {
		return AppliCerNo;
	}
	public void setAppliCerNo(String appliCerNo) {
		AppliCerNo = appliCerNo;
	}
	public String getAppliMobile() {
		return AppliMobile;
	}
	public void setAppliMobile(String appliMobile) {
		AppliMobile = appliMobile;
	}
	

}
