package com.dalsator.client.wxb.entity;

/**
 * 保险子类别 (data/InsuranceType). childId is the categoryId sent to goods/getGoodsList.do.
 */
public class InsuranceTypeChild {

	private String childId;
	private String childName;

	public String getChildId() {
		return childId;
	}

	public void setChildId(String childId) {
		this.childId = childId;
	}

	public String getChildName() {
		return childName;
	}

	public void setChildName(String childName) {
		this.childName = childName;
	}

}
