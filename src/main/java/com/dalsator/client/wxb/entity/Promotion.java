package com.dalsator.client.wxb.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 首页活动 (element of promotion/getPromotionList.do). Serializable: it travels as the
 * "Promotion" extra. Not PromotionInfo, the promotion data embedded in a goods.
 */
public class Promotion implements Serializable {

	private static final long serialVersionUID = 1L;

	private String promotionId;
	private String title;
	private String imageId;
	private String shareContent;//分享内容

	public Promotion() {
		super();
	}

	public Promotion(JSONObject dataJson) {
		super();
		if (dataJson != null) {
			promotionId = dataJson.optString("promotionId");
			title = dataJson.optString("title");
			imageId = dataJson.optString("imageId");
			shareContent = dataJson.optString("shareContent");
		}
	}

	public String getPromotionId() {
		return promotionId;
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

}
