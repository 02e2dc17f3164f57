package com.dalsator.client.wxb.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 专题 (home page). Serializable: it travels as the "section" extra.
 */
public class Section implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sectionId;
	private String title;
	private String imageId;
	private String shareContent;//分享内容
	private long publishedTime;//发布时间, the paging cursor of the list

	/**
	 * A null object (a non-object entry of the array) leaves the defaults.
	 */
	public Section(JSONObject dataJson) {
		super();
		if (dataJson != null) {
			sectionId = dataJson.optString("sectionId");
			title = dataJson.optString("title");
			imageId = dataJson.optString("imageId");
			shareContent = dataJson.optString("shareContent");
			publishedTime = dataJson.optLong("publishedTime");
		}
	}

	public String getSectionId() {
		return sectionId;
	}

	public String getTitle() {
		return title;
	}

	public String getImageId() {
		return imageId;
	}

	public String getShareContent() {
		return shareContent;
	}

	public long getPublishedTime() {
		return publishedTime;
	}

}
