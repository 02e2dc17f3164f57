/*
 * Turns one product JSON object into a serializable holder of product fields, a promotion and a
 * company sub-object, and two lists of coverages. Every scalar field is copied with optString or
 * optInt, so a missing key gives a default instead of an error; only the promotionInfo key is read
 * strictly and aborts construction when absent. The coverage arrays and company data are fetched
 * through JsonUtils helpers, and each array element becomes a CommonCoverage or FeatureCoverage in
 * array order. After construction it is a plain bean whose setters replace fields without checks,
 * and OrderInfo and PKExampleInfo build nested instances of it.
 */
package com.dalsator.client.wxb.entity;

import com.dalsator.client.wxb.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Filled last in the constructor with optInt, so it is 0 when the key is missing or not
	 * numeric.
	 */
	private int minSupportVersion;
	private String applicationInfo;//投保信息
	private String befittingGroup;//适合人群
	private String beneficiaryInfo;//受益人信息
	private String beneficiaryRelationshipLimit;//受益人-关系限制
	/**
	 * Read with optInt: a missing or non-numeric value becomes 0, which callers cannot tell apart
	 * from a real 0.
	 */
	private int beneficiaryType;//受益人类型
	private String categories;//产品分类
	private String disclaimer;//免责条款
	private String effectiveDateSetting;//生效日期设置
	private String feature;//产品特征
	private String genderLimit;//性别限制
	private String goodsId;//产品编号
	private String groupInsuranceIsSupported;//是否支持团险
	private String hesitantPeriod;//犹豫期天数
	private String imageId;
	private String insurancePeriod;//保险期间
	private String insuranceType;//保险产品类型
	private String insuredInfo;//被保险人信息
	private String insuredRelationshipLimit;//被保险人-关系限制
	private String introduction;//产品简介
	private String maxAgeLimit;//投保年龄上限
	private String maxPurchase;//最高可投保份数
	private String minAgeLimit;//投保年龄下限
	private String newestGoodsId;
	private String notes;//投保须知
	private String noticeLink;//专属须知公告页面地址
	/**
	 * Held as an int, while promotionPrice below stays a String, so comparing the two needs a
	 * conversion by the caller.
	 */
	private int originalPrice;//标准价
	private String paymentType;//缴费方式
	private String productCode;//产品代码
	/**
	 * After the JSON constructor returns for a non-null object this is never null, because a JSON
	 * null is replaced by an empty PromotionInfo; it is null only after the no-arg constructor or
	 * a null input.
	 */
	private PromotionInfo promotionInfo;
	private String promotionPrice;//产品优惠售价
	private String purchaseLink;//专属投保页面地址
	private String serviceHotline;//客服电话
	private String status;//产品状态
	private String surrenderIsSupported;//是否支持退保
	private String tags;//标签
	private String title;//产品名
	private String todaySales;//今销售量
	private String totalSales;//总销售量
	private String version;//版本号
	/**
	 * Stays null, not empty, when the source array is absent or has no elements, so callers must
	 * null-check before iterating; featureCoverages below follows the same rule.
	 */
	private ArrayList<CommonCoverage> commonCoverages;//通用责任
	private CompanyInfo companyInfo;
	private ArrayList<FeatureCoverage> featureCoverages;//特色产品责任
	
	/**
	 * A null argument skips all parsing and leaves every field at its Java default (null
	 * references, 0 for ints), the same state as the no-arg constructor. A JSONException
	 * propagates when promotionInfo is missing, when a coverage element is not an object, or when
	 * a nested constructor or JsonUtils helper throws one, and then no instance is returned.
	 */
	public GoodsInfo(JSONObject dataJson) throws JSONException
	{
		if (dataJson != null) 
		{
			// optString never returns null; a missing key gives an empty string, so the String
			// fields read this way are non-null after parsing a non-null object.
			applicationInfo = dataJson.optString("applicationInfo");
			befittingGroup = dataJson.optString("befittingGroup");
			beneficiaryInfo = dataJson.optString("beneficiaryInfo");
			beneficiaryRelationshipLimit = dataJson.optString("beneficiaryRelationshipLimit");
			beneficiaryType = dataJson.optInt("beneficiaryType");
			categories = dataJson.optString("categories");
			disclaimer = dataJson.optString("disclaimer");
			effectiveDateSetting = dataJson.optString("effectiveDateSetting");
			feature = dataJson.optString("feature");
			genderLimit = dataJson.optString("genderLimit");
			goodsId = dataJson.optString("goodsId");
			groupInsuranceIsSupported = dataJson.optString("groupInsuranceIsSupported");
			hesitantPeriod = dataJson.optString("hesitantPeriod");
			imageId = dataJson.optString("imageId");
			insurancePeriod = dataJson.optString("insurancePeriod");
			insuranceType = dataJson.optString("insuranceType");
			insuredInfo = dataJson.optString("insuredInfo");
			insuredRelationshipLimit = dataJson.optString("insuredRelationshipLimit");
			introduction = dataJson.optString("introduction");
			maxAgeLimit = dataJson.optString("maxAgeLimit");
			maxPurchase = dataJson.optString("maxPurchase");
			minAgeLimit = dataJson.optString("minAgeLimit");
			newestGoodsId = dataJson.optString("newestGoodsId");
			notes = dataJson.optString("notes");
			noticeLink = dataJson.optString("noticeLink");
			originalPrice = dataJson.optInt("originalPrice");
			paymentType = dataJson.optString("paymentType");
			productCode = dataJson.optString("productCode");
			
			// Unlike the opt calls, get throws JSONException when the key is absent, so a product
			// object without promotionInfo fails the whole constructor and none of the fields
			// below are set.
			Object obj = dataJson.get("promotionInfo");
			// JSONObject.NULL is the shared sentinel org.json stores for a JSON null, so an
			// identity comparison is enough to detect it.
			if (obj != JSONObject.NULL) {
				// A present value that is neither JSON null nor an object makes getJSONObject
				// throw.
				promotionInfo = new PromotionInfo(dataJson.getJSONObject("promotionInfo"));
			}else {
				// Substituting an empty instance keeps getPromotionInfo non-null for callers when
				// the source sends null.
				promotionInfo = new PromotionInfo();
			}
			
			promotionPrice = dataJson.optString("promotionPrice");
			purchaseLink = dataJson.optString("purchaseLink");
			serviceHotline = dataJson.optString("serviceHotline");
			status = dataJson.optString("status");
			surrenderIsSupported = dataJson.optString("surrenderIsSupported");
			tags = dataJson.optString("tags");
			title = dataJson.optString("title");
			todaySales = dataJson.optString("todaySales");
			totalSales = dataJson.optString("totalSales");
			version = dataJson.optString("version");
			
			//标准责任
			JSONArray commonCoveragesArray = JsonUtils.getCommonCoverages_JSONArray(dataJson);
			// Both a null result and an empty array leave commonCoverages null; an array of length
			// 2, for example, produces a list of two entries in the same order as the array.
			if (commonCoveragesArray != null && commonCoveragesArray.length() > 0) {
				commonCoverages = new ArrayList<CommonCoverage>();
				for (int i = 0; i < commonCoveragesArray.length(); i++) {
					// getJSONObject throws for an element that is not an object, which aborts
					// construction of the whole GoodsInfo.
					commonCoverages.add(new CommonCoverage(commonCoveragesArray.getJSONObject(i)));
				}
			}
			//公司信息
			companyInfo = JsonUtils.getCompanyInfo(dataJson);
			
			//特色责任
			JSONArray featureCoveragesArray = JsonUtils.getFeatureCoverages_JSONArray(dataJson);
			// Same rule as for the common coverages: a null or empty array leaves featureCoverages
			// null.
			if (featureCoveragesArray != null && featureCoveragesArray.length() > 0) {
				featureCoverages = new ArrayList<FeatureCoverage>();
				for (int i = 0; i < featureCoveragesArray.length(); i++) {
					featureCoverages.add(new FeatureCoverage(featureCoveragesArray.getJSONObject(i)));
				}
			}
			// optInt gives 0 when the key is missing or not numeric.
			minSupportVersion = dataJson.optInt("minSupportVersion");
		}
	}
	
	/**
	 * Every field stays at its Java default, including null promotionInfo and coverage lists,
	 * until setters fill it.
	 */
	public GoodsInfo() {}

	public String getApplicationInfo() {
		return applicationInfo;
	}

	public void setApplicationInfo(String applicationInfo) {
		this.applicationInfo = applicationInfo;
	}

	public String getBefittingGroup() {
		return befittingGroup;
	}

	public void setBefittingGroup(String befittingGroup) {
		this.befittingGroup = befittingGroup;
	}

	public String getBeneficiaryInfo() {
		return beneficiaryInfo;
	}

	public void setBeneficiaryInfo(String beneficiaryInfo) {
		this.beneficiaryInfo = beneficiaryInfo;
	}

	public String getBeneficiaryRelationshipLimit() {
		return beneficiaryRelationshipLimit;
	}

	public void setBeneficiaryRelationshipLimit(String beneficiaryRelationshipLimit) {
		this.beneficiaryRelationshipLimit = beneficiaryRelationshipLimit;
	}

	public int getBeneficiaryType() {
		return beneficiaryType;
	}

	public void setBeneficiaryType(int beneficiaryType) {
		this.beneficiaryType = beneficiaryType;
	}

	public String getCategories() {
		return categories;
	}

	public void setCategories(String categories) {
		this.categories = categories;
	}

	public CompanyInfo getCompanyInfo() {
		return companyInfo;
	}

	public void setCompanyInfo(CompanyInfo companyInfo) {
		this.companyInfo = companyInfo;
	}

	public String getDisclaimer() {
		return disclaimer;
	}

	public void setDisclaimer(String disclaimer) {
		this.disclaimer = disclaimer;
	}

	public String getEffectiveDateSetting() {
		return effectiveDateSetting;
	}

	public void setEffectiveDateSetting(String effectiveDateSetting) {
		this.effectiveDateSetting = effectiveDateSetting;
	}

	public String getFeature() {
		return feature;
	}

	public void setFeature(String feature) {
		this.feature = feature;
	}

	public String getGenderLimit() {
		return genderLimit;
	}

	public void setGenderLimit(String genderLimit) {
		this.genderLimit = genderLimit;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getGroupInsuranceIsSupported() {
		return groupInsuranceIsSupported;
	}

	public void setGroupInsuranceIsSupported(String groupInsuranceIsSupported) {
		this.groupInsuranceIsSupported = groupInsuranceIsSupported;
	}

	public String getHesitantPeriod() {
		return hesitantPeriod;
	}

	public void setHesitantPeriod(String hesitantPeriod) {
		this.hesitantPeriod = hesitantPeriod;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getInsurancePeriod() {
		return insurancePeriod;
	}

	public void setInsurancePeriod(String insurancePeriod) {
		this.insurancePeriod = insurancePeriod;
	}

	public String getInsuranceType() {
		return insuranceType;
	}

	public void setInsuranceType(String insuranceType) {
		this.insuranceType = insuranceType;
	}

	public String getInsuredInfo() {
		return insuredInfo;
	}

	public void setInsuredInfo(String insuredInfo) {
		this.insuredInfo = insuredInfo;
	}

	public String getInsuredRelationshipLimit() {
		return insuredRelationshipLimit;
	}

	public void setInsuredRelationshipLimit(String insuredRelationshipLimit) {
		this.insuredRelationshipLimit = insuredRelationshipLimit;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getMaxAgeLimit() {
		return maxAgeLimit;
	}

	public void setMaxAgeLimit(String maxAgeLimit) {
		this.maxAgeLimit = maxAgeLimit;
	}

	public String getMaxPurchase() {
		return maxPurchase;
	}

	public void setMaxPurchase(String maxPurchase) {
		this.maxPurchase = maxPurchase;
	}

	public String getMinAgeLimit() {
		return minAgeLimit;
	}

	public void setMinAgeLimit(String minAgeLimit) {
		this.minAgeLimit = minAgeLimit;
	}

	public String getNewestGoodsId() {
		return newestGoodsId;
	}

	public void setNewestGoodsId(String newestGoodsId) {
		this.newestGoodsId = newestGoodsId;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getNoticeLink() {
		return noticeLink;
	}

	public void setNoticeLink(String noticeLink) {
		this.noticeLink = noticeLink;
	}

	public int getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(int originalPrice) {
		this.originalPrice = originalPrice;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public PromotionInfo getPromotionInfo() {
		return promotionInfo;
	}

	public void setPromotionInfo(PromotionInfo promotionInfo) {
		this.promotionInfo = promotionInfo;
	}

	public String getPromotionPrice() {
		return promotionPrice;
	}

	public void setPromotionPrice(String promotionPrice) {
		this.promotionPrice = promotionPrice;
	}

	public String getPurchaseLink() {
		return purchaseLink;
	}

	public void setPurchaseLink(String purchaseLink) {
		this.purchaseLink = purchaseLink;
	}

	public String getServiceHotline() {
		return serviceHotline;
	}

	public void setServiceHotline(String serviceHotline) {
		this.serviceHotline = serviceHotline;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSurrenderIsSupported() {
		return surrenderIsSupported;
	}

	public void setSurrenderIsSupported(String surrenderIsSupported) {
		this.surrenderIsSupported = surrenderIsSupported;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTodaySales() {
		return todaySales;
	}

	public void setTodaySales(String todaySales) {
		this.todaySales = todaySales;
	}

	public String getTotalSales() {
		return totalSales;
	}

	public void setTotalSales(String totalSales) {
		this.totalSales = totalSales;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller show up in this object; null
	 * when no common coverages were parsed.
	 */
	public ArrayList<CommonCoverage> getCommonCoverages() {
		return commonCoverages;
	}

	public void setCommonCoverages(ArrayList<CommonCoverage> commonCoverages) {
		this.commonCoverages = commonCoverages;
	}

	/**
	 * Returns the stored list itself; null when the source had no feature coverages or the no-arg
	 * constructor was used.
	 */
	public ArrayList<FeatureCoverage> getFeatureCoverages() {
		return featureCoverages;
	}

	public void setFeatureCoverages(ArrayList<FeatureCoverage> featureCoverages) {
		this.featureCoverages = featureCoverages;
	}

	public int getMinSupportVersion() {
		return minSupportVersion;
	}

	public void setMinSupportVersion(int minSupportVersion) {
		this.minSupportVersion = minSupportVersion;
	}

}
