/*
 * String constants for the client's server API: the two HTTP method names and the relative
 * endpoint paths. The paths have no leading slash, no host and no query string, and each ends in
 * either .do or .html. The methods hold no state and nothing is computed here, so changing a value
 * changes every request that reads it.
 */
package com.dalsator.client.wxb.api;

public class RequestMethod {
	/**
	 * Upper-case method names, matching how HTTP spells request methods.
	 */
	public static final String REQUEST_GET_MODAL = "GET";
	public static final String REQUEST_POST_MODAL = "POST";
	
	
	/**
	 * goods_getgoodsinfo and getGoodsInfo hold the identical path, so either constant reaches the
	 * same endpoint.
	 */
	public static final String goods_list = "goods/getGoodsList.do";
	public static final String promotion_getPromotionList = "promotion/getPromotionList.do";
	public static final String image_getImage = "image/getImage.do";
	public static final String section_getSectionList = "section/getSectionList.do";
	public static final String goods_getgoodsinfo = "goods/getGoodsInfo.do";
	
	
	
	/**
	 * This group ends in .html rather than .do, as does pk_pkDescription further down.
	 */
	public static final String promotionDetail_promotion = "promotionDetail/promotion.html";
	public static final String sectionDetail_section = "sectionDetail/section.html";
	public static final String productDetail_index = "productDetail/index.html";
	public static final String send_random_password = "user/sendRandomPassword.do";
	public static final String user_register = "user/register.do";
	public static final String user_login = "user/login.do";

	public static final String user_changePassword = "user/changePassword.do";

	public static final String user_validateUserByPassword = "user/validateUserByPassword.do";
	public static final String order_getUserOrderList = "order/getUserOrderList.do";
	public static final String user_logout = "user/logout.do";
	public static final String user_contacts_getContactsList = "user/contacts/getContactsList.do";
	public static final String user_contacts_addContacts = "user/contacts/addContacts.do";
	public static final String user_contacts_updateContacts = "user/contacts/updateContacts.do";
	public static final String user_contacts_delContacts = "user/contacts/delContacts.do";
	public static final String order_getOrderInfo = "order/getOrderInfo.do";

	public static final String getPolicyRelatedPersonList = "order/getPolicyRelatedPersonList.do";
	public static final String getGoodsInfo = "goods/getGoodsInfo.do";
	public static final String more_feedback = "more/feedback.do";


	public static final String order_addOrder = "order/addOrder.do";
	public static final String more_checkVersion = "more/checkVersion.do";
	public static final String promotion_checkPromotionQualification = "promotion/checkPromotionQualification.do";
	/**
	 * Shares its name with the JsonParam builder more_download, but the two are separate members
	 * of different classes.
	 */
	public static final String more_download = "more/download.do";

	public static final String pk_getPKExampleList = "pk/getPKExampleList.do";

	public static final String pk_getUserPKRecord = "pk/getUserPKRecord.do";

	public static final String pk_addPKRecord = "pk/addPKRecord.do";

	public static final String pk_pkDescription = "pk/pkDescription.html";


}
