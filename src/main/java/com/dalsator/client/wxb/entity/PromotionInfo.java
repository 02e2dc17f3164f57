package com.dalsator.client.wxb.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable promotion record built from a JSON object. The no-arg constructor leaves every
 * field null or 0.
 */
public class PromotionInfo implements Serializable{

	/**
	 * Fixed at 1, so changing the field set does not by itself stop older serialized instances
	 * from being read back.
	 */
	private static final long serialVersionUID = 1L;
	private String beginTime ;
	/**
	 * Sales, quantity and percentage are kept as the strings sent and must be parsed before any
	 * arithmetic.
	 */
	private String currentSales ;  //当前销量
	private String endTime ;  //结束时间
	private String goodsId ;
	private String percentage ;  //百分比
	private int promotionId ;
	private String promotionImageId ;
	private String status ;
	private int promotionInfoWithGoodsId ;
	private int promotionPrice ;
	private String promotionType ;
	private String totalQuantity ;  //总数量
	
	/**
	 * A null object gives an empty instance. getString and getInt throw on a missing key or an
	 * unusable value. The catch only prints it, so fields read before the failing key keep their
	 * values and the rest stay null or 0.
	 */
	public PromotionInfo(JSONObject jsonOBJ) {
		super();
		if(null!=jsonOBJ){
			try {
				beginTime = jsonOBJ.getString("beginTime");
				currentSales = jsonOBJ.getString("currentSales");
				endTime = jsonOBJ.getString("endTime");
				goodsId = jsonOBJ.getString("goodsId");
				percentage = jsonOBJ.getString("percentage");
				// Unlike PurchaseDetail, promotionId is held as an int here, and a bad value
				// aborts the rest of the parse.
				promotionId = jsonOBJ.getInt("promotionId");
				promotionImageId = jsonOBJ.getString("promotionImageId");
				status = jsonOBJ.getString("status");
				promotionInfoWithGoodsId = jsonOBJ.getInt("promotionInfoWithGoodsId");
				promotionPrice = jsonOBJ.getInt("promotionPrice");
				promotionType = jsonOBJ.getString("promotionType");
				totalQuantity = jsonOBJ.getString("totalQuantity");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}

	public PromotionInfo() {
		super();
	}

	/**
	 * @return the beginTime
	 */
	public String getBeginTime() {
		return beginTime;
	}

	/**
	 * @param beginTime the beginTime to set
	 */
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	/**
	 * @return the currentSales
	 */
	public String getCurrentSales() {
		return currentSales;
	}

	/**
	 * @param currentSales the currentSales to set
	 */
	public void setCurrentSales(String currentSales) {
		this.currentSales = currentSales;
	}

	/**
	 * @return the endTime
	 */
	public String getEndTime() {
		return endTime;
	}

	/**
	 * @param endTime the endTime to set
	 */
	public void setEndTime(String endTime) {
		this.endTime = endTime;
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
	 * @return the percentage
	 */
	public String getPercentage() {
		return percentage;
	}

	/**
	 * @param percentage the percentage to set
	 */
	public void setPercentage(String percentage) {
		this.percentage = percentage;
	}

	/**
	 * @return the promotionId
	 */
	public int getPromotionId() {
		return promotionId;
	}

	/**
	 * @param promotionId the promotionId to set
	 */
	public void setPromotionId(int promotionId) {
		this.promotionId = promotionId;
	}

	/**
	 * @return the promotionImageId
	 */
	public String getPromotionImageId() {
		return promotionImageId;
	}

	/**
	 * @param promotionImageId the promotionImageId to set
	 */
	public void setPromotionImageId(String promotionImageId) {
		this.promotionImageId = promotionImageId;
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
	 * @return the promotionType
	 */
	public String getPromotionType() {
		return promotionType;
	}

	/**
	 * @param promotionType the promotionType to set
	 */
	public void setPromotionType(String promotionType) {
		this.promotionType = promotionType;
	}

	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @return the totalQuantity
	 */
	public String getTotalQuantity() {
		return totalQuantity;
	}

	/**
	 * @param totalQuantity the totalQuantity to set
	 */
	public void setTotalQuantity(String totalQuantity) {
		this.totalQuantity = totalQuantity;
	}

	
}
