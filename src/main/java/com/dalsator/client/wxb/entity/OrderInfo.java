/*
 * Parses one order JSON object into a serializable holder with a nested GoodsInfo, the order's
 * policies as a PolicieInfoList, and order-level ids, prices, times and status. The goodsInfo
 * object and the policies array are read with strict getters, so either one being absent throws
 * JSONException; every other field uses opt getters and falls back to an empty string or zero.
 * Because goodsInfo is parsed first, any failure inside GoodsInfo, such as a missing
 * promotionInfo, also aborts the order.
 */
package com.dalsator.client.wxb.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private GoodsInfo goodsInfo;
	
	private String orderId;
	private String orderNumber;
	/**
	 * Read with optLong, so it is 0 when the key is missing.
	 */
	private long orderTime;
	private int originalPrice;//原价
	private String promotionId;
	/**
	 * An int here, while GoodsInfo keeps its promotionPrice as a String.
	 */
	private int promotionPrice;//优惠价格
	private int paidPrice;
	private String paymentTime;
	private PolicieInfoList policieInfoList;//投保信息
	private String promotionInfoWithGoodsId;
	private int status;//订单状态
	private String tradeId;
	private String userId;
	
	/**
	 * Every field stays null or 0, so getGoodsInfo and getPolicieInfoList return null until the
	 * setters are called.
	 */
	public OrderInfo()
	{
		
	}
	
	/**
	 * A null argument leaves the same default state as the no-arg constructor.
	 */
	public OrderInfo(JSONObject dataJson) throws JSONException
	{
		if (dataJson != null) 
		{
			// getJSONObject throws if goodsInfo is missing or is not an object, so no order
			// lacking goods data can be built from JSON.
			goodsInfo = new GoodsInfo(dataJson.getJSONObject("goodsInfo"));
			orderId = dataJson.optString("orderId");
			orderNumber = dataJson.optString("orderNumber");
			orderTime = dataJson.optLong("orderTime");
			originalPrice = dataJson.optInt("originalPrice");
			paidPrice = dataJson.optInt("paidPrice");
			paymentTime = dataJson.optString("paymentTime");
			promotionId = dataJson.optString("promotionId");
			
			// The JSON key is policies; getJSONArray throws if it is missing, while an empty array
			// gives an empty list.
			policieInfoList = new PolicieInfoList(dataJson.getJSONArray("policies"));
			promotionInfoWithGoodsId = dataJson.optString("promotionInfoWithGoodsId");
			promotionPrice = dataJson.optInt("promotionPrice");
			status = dataJson.optInt("status");
			tradeId = dataJson.optString("tradeId");
			userId = dataJson.optString("userId");
		}
	}

	
	public GoodsInfo getGoodsInfo() {
		return goodsInfo;
	}

	public void setGoodsInfo(GoodsInfo goodsInfo) {
		this.goodsInfo = goodsInfo;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public void setOrderTime(long orderTime) {
		this.orderTime = orderTime;
	}

	public long getOrderTime() {
		return orderTime;
	}

	public int getPaidPrice() {
		return paidPrice;
	}

	public void setPaidPrice(int paidPrice) {
		this.paidPrice = paidPrice;
	}

	public String getPaymentTime() {
		return paymentTime;
	}

	public void setPaymentTime(String paymentTime) {
		this.paymentTime = paymentTime;
	}

	public String getPromotionInfoWithGoodsId() {
		return promotionInfoWithGoodsId;
	}

	public void setPromotionInfoWithGoodsId(String promotionInfoWithGoodsId) {
		this.promotionInfoWithGoodsId = promotionInfoWithGoodsId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTradeId() {
		return tradeId;
	}

	public void setTradeId(String tradeId) {
		this.tradeId = tradeId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(int originalPrice) {
		this.originalPrice = originalPrice;
	}

	public String getPromotionId() {
		return promotionId;
	}

	public void setPromotionId(String promotionId) {
		this.promotionId = promotionId;
	}

	public int getPromotionPrice() {
		return promotionPrice;
	}

	public void setPromotionPrice(int promotionPrice) {
		this.promotionPrice = promotionPrice;
	}


	public PolicieInfoList getPolicieInfoList() {
		return policieInfoList;
	}

	public void setPolicieInfoList(PolicieInfoList policieInfoList) {
		this.policieInfoList = policieInfoList;
	}
}
