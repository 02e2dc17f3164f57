/*
 * Plain mutable holder for a beneficiary's name, relation, certificate number and mobile number;
 * fields start as null.
 */
package com.dalsator.client.wxb.entity;

public class Beneficiary {

	private String BeneName;
	/**
	 * The relation is a String rather than one of the integer codes used in ApplicationInfo and
	 * RelationshipData, so it is not checked against those codes here.
	 */
	private String BeneRelation;
	private String BeneCerNo;
	private String BeneMobile;
	public String getBeneName() {
		return BeneName;
	}
	public void setBeneName(String beneName) {
		BeneName = beneName;
	}
	public String getBeneRelation() {
		return BeneRelation;
	}
	public void setBeneRelation(String beneRelation) {
		BeneRelation = beneRelation;
	}
	public String getBeneCerNo() {
		return BeneCerNo;
	}
	public void setBeneCerNo(String beneCerNo) {
		BeneCerNo = beneCerNo;
	}
	public String getBeneMobile() {
		return BeneMobile;
	}
	public void setBeneMobile(String beneMobile) {
		BeneMobile = beneMobile;
	}
	

}
