package com.dalsator.client.wxb.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purchase terms for one goods item, parsed leniently from JSON.
 */
public class PurchaseDetail implements Serializable {

	private static final long serialVersionUID = 1L;
	private String goodsId ;
	private int promotionPrice ; //保险金额
	private int promotionInfoWithGoodsId ;
	private String insurancePeriod ; //保险期限
	private String noticeLink ;  //保险链接
	private int minSupportVersion ;
	private String promotionId ;
	private int beneficiaryType ;
	private int originalPrice ; //原有价格

	/**
	 * @throws JSONException
	 */
	public PurchaseDetail(JSONObject obj) throws JSONException {
		if(obj != null) {
			goodsId = obj.optString("goodsId");
			promotionPrice = obj.optInt("promotionPrice");
			promotionInfoWithGoodsId = obj.optInt("promotionInfoWithGoodsId");
			insurancePeriod = obj.optString("insurancePeriod");
			noticeLink = obj.optString("noticeLink");
			minSupportVersion = obj.optInt("minSupportVersion");
			// promotionId is a string here but an int in PromotionInfo, so matching the two needs
			// a conversion.
			promotionId = obj.optString("promotionId");
			beneficiaryType = obj.optInt("beneficiaryType");
			originalPrice = obj.optInt("originalPrice");
		}
	}

	/**
	 * Fields stay null or 0 here, whereas the JSON constructor gives "" for absent strings.
	 * Callers may need to handle both.
	 */
	public PurchaseDetail() {
	}
	/**
	 * @return the goodsId
	 */
	public String getGoodsId() {
		return goodsId;
	}
	/**
	 * @param goodsId the goodsId to set
	 */
	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}
	/**
	 * @return the promotionPrice
	 */
	public int getPromotionPrice() {
		return promotionPrice;
	}
	/**
	 * @param promotionPrice the promotionPrice to set
	 */
	public void setPromotionPrice(int promotionPrice) {
		this.promotionPrice = promotionPrice;
	}
	/**
	 * @return the promotionInfoWithGoodsId
	 */
	public int getPromotionInfoWithGoodsId() {
		return promotionInfoWithGoodsId;
	}
	/**
	 * @param promotionInfoWithGoodsId the promotionInfoWithGoodsId to set
	 */
	public void setPromotionInfoWithGoodsId(int promotionInfoWithGoodsId) {
		this.promotionInfoWithGoodsId = promotionInfoWithGoodsId;
	}
	/**
	 * @return the insurancePeriod
	 */
	public String getInsurancePeriod() {
		return insurancePeriod;
	}
	/**
	 * @param insurancePeriod the insurancePeriod to set
	 */
	public void setInsurancePeriod(String insurancePeriod) {
		this.insurancePeriod = insurancePeriod;
	}
	/**
	 * @return the noticeLink
	 */
	public String getNoticeLink() {
		return noticeLink;
	}
	/**
	 * @param noticeLink the noticeLink to set
	 */
	public void setNoticeLink(String noticeLink) {
		this.noticeLink = noticeLink;
	}
	/**
	 * @return the minSupportVersion
	 */
	public int getMinSupportVersion() {
		return minSupportVersion;
	}
	/**
	 * @param minSupportVersion the minSupportVersion to set
	 */
	public void setMinSupportVersion(int minSupportVersion) {
		this.minSupportVersion = minSupportVersion;
	}
	/**
	 * @return the promotionId
	 */
	public String getPromotionId() {
		return promotionId;
	}
	/**
	 * @param promotionId the promotionId to set
	 */
	public void setPromotionId(String promotionId) {
		this.promotionId = promotionId;
	}
	/**
	 * @return the beneficiaryType
	 */
	public int getBeneficiaryType() {
		return beneficiaryType;
	}
	/**
	 * @param beneficiaryType the beneficiaryType to set
	 */
	public void setBeneficiaryType(int beneficiaryType) {
		this.beneficiaryType = beneficiaryType;
	}
	/**
	 * @return the originalPrice
	 */
	public int getOriginalPrice() {
		return originalPrice;
	}
	/**
	 * @param originalPrice the originalPrice to set
	 */
	public void setOriginalPrice(int originalPrice) {
		this.originalPrice = originalPrice;
	}


}
