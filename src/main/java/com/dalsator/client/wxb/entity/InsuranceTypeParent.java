package com.dalsator.client.wxb.entity;

import java.util.ArrayList;

/**
 * 保险父类别 with its children (data/InsuranceType).
 */
public class InsuranceTypeParent {

	private String parentId;
	private String parentName;
	/**
	 * Starts empty, not null: the goods screen shows the children of a new, unfilled parent when
	 * it was opened without a category action.
	 */
	private ArrayList<InsuranceTypeChild> childList = new ArrayList<InsuranceTypeChild>();

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public ArrayList<InsuranceTypeChild> getChildList() {
		return childList;
	}

	public void setChildList(ArrayList<InsuranceTypeChild> childList) {
		this.childList = childList;
	}

}
