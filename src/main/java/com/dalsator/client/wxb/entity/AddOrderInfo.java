/*
 * Holds one order submission; every member besides the constructor is a setter, so nothing here
 * reads the values back and Gson serializes the fields directly.
 */
package com.dalsator.client.wxb.entity;

import java.util.ArrayList;

/**
 * 提交订单的内容 ("order" parameter of order/addOrder.do), written out by Gson, so the field names
 * are the JSON keys.
 */
public class AddOrderInfo {

	private String goodsId;
	private String userId;
	/**
	 * Prices are whole ints; an unset int field stays 0, while an unset policies list stays null.
	 */
	private int originalPrice;//原价
	private int promotionPrice;//优惠价格
	private int paidPrice;
	private int promotionId;
	private int promotionInfoWithGoodsId;
	private ArrayList<AddPolicieInfo> policies;//保单

	public AddOrderInfo() {
		super();
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setOriginalPrice(int originalPrice) {
		this.originalPrice = originalPrice;
	}

	public void setPromotionPrice(int promotionPrice) {
		this.promotionPrice = promotionPrice;
	}

	public void setPaidPrice(int paidPrice) {
		this.paidPrice = paidPrice;
	}

	public void setPromotionId(int promotionId) {
		this.promotionId = promotionId;
	}

	public void setPromotionInfoWithGoodsId(int promotionInfoWithGoodsId) {
		this.promotionInfoWithGoodsId = promotionInfoWithGoodsId;
	}

	public void setPolicies(ArrayList<AddPolicieInfo> policies) {
		this.policies = policies;
	}

}
