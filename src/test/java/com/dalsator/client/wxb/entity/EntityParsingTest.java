/*
 * Feeds backend-shaped JSON through JsonUtils.getObject and getBIZOBJ_JSONArray into the entity
 * list classes, then checks the fields the screens read. The JSON is written with single quotes so
 * it can sit in Java strings. The tests also round-trip a GoodsInfo through ACache, a contact list
 * through the RelatedPersonDao table, and an AddOrderInfo through Gson, checking the keys the
 * order request body carries. Each test builds its own input and checks only what it wrote, so the
 * tests do not depend on each other's order.
 */
package com.dalsator.client.wxb.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.dalsator.client.wxb.dao.RelatedPersonDao;
import com.dalsator.client.wxb.utils.ACache;
import com.dalsator.client.wxb.utils.JsonUtils;
import com.google.gson.Gson;

/**
 * The answers of the backend go through the parse path the screens use: JsonUtils.getObject,
 * getBIZOBJ_JSONArray, then the list entities.
 */
@RunWith(RobolectricTestRunner.class)
public class EntityParsingTest {

	/**
	 * This is one goods record with company info, one common coverage, one feature coverage and a
	 * null promotion. Tests splice it into list and order bodies, and replace its null
	 * promotionInfo to make a promoted copy.
	 */
	private static final String GOODS = "{'goodsId':'1','title':'境外旅行综合保障','imageId':'g1',"
			+ "'insurancePeriod':'71','minAgeLimit':'01','maxAgeLimit':'651','originalPrice':2000,"
			+ "'beneficiaryType':0,'purchaseLink':'','promotionInfo':null,"
			+ "'companyInfo':{'companyName':'示例保险公司','hotline':'4000000000','logoImageId':'c1'},"
			+ "'commonCoverages':[{'coverageTypeId':'101','coverageTypeName':'意外身故',"
			+ "'coverageName':'意外身故/伤残','amount':'10万'}],"
			+ "'featureCoverages':[{'coverageName':'紧急医疗运送'}]}";

	private static JSONArray bizobj(String body) {
		// Every single quote is swapped for a double quote before parsing, so no sample value may
		// contain a single quote of its own.
		return JsonUtils.getBIZOBJ_JSONArray(JsonUtils.getObject(body.replace('\'', '"')));
	}

	@Test
	public void goodsListGivesCompanyAndCoveragesAndSurvivesTheCache() throws Exception {
		// The replace must find the exact text 'promotionInfo':null in GOODS. If it does not, the
		// second record comes out without a promotion and the checks on index 1 fail.
		String promoted = GOODS.replace("'promotionInfo':null", "'promotionInfo':{'beginTime':'1',"
				+ "'currentSales':'12','endTime':'2','goodsId':'5','percentage':'12','promotionId':3,"
				+ "'promotionImageId':'p3','status':'1','promotionInfoWithGoodsId':7,'promotionPrice':100,"
				+ "'promotionType':'1','totalQuantity':'100'}");
		ArrayList<GoodsInfo> list = new GoodsInfoList(
				bizobj("{'errorCode':10000,'BIZOBJ':[" + GOODS + "," + promoted + "]}")).getList();

		assertEquals(2, list.size());
		GoodsInfo goods = list.get(0);
		assertEquals("示例保险公司", goods.getCompanyInfo().getCompanyName());
		assertEquals("c1", goods.getCompanyInfo().getLogoImageId());
		assertEquals("10万", goods.getCommonCoverages().get(0).getAmount());
		assertEquals("101", goods.getCommonCoverages().get(0).getCoverageTypeId());
		FeatureCoverage feature = goods.getFeatureCoverages().get(0);
		assertEquals("紧急医疗运送", feature.getCoverageName());
		// A feature coverage with no amount key reads back as an empty string, not as null.
		assertEquals("", feature.getAmount());
		// no promotion: an empty PromotionInfo, so the order sends 0 for its ids and prices
		assertEquals(0, goods.getPromotionInfo().getPromotionInfoWithGoodsId());
		assertEquals(7, list.get(1).getPromotionInfo().getPromotionInfoWithGoodsId());
		assertEquals(100, list.get(1).getPromotionInfo().getPromotionPrice());

		// the goods list caches the chosen goods for the PK screen as a Java object
		ACache cache = ACache.get(RuntimeEnvironment.getApplication());
		// The chosen goods is stored as a Java object and read back with getAsObject. Reading
		// nested company and coverage fields shows that they came back with it.
		cache.put("leftGoodsInfo", goods);
		GoodsInfo back = (GoodsInfo) cache.getAsObject("leftGoodsInfo");
		assertEquals("4000000000", back.getCompanyInfo().getHotline());
		assertEquals("意外身故", back.getCommonCoverages().get(0).getCoverageTypeName());
	}

	@Test
	public void orderListGivesThePolicyTheDetailShows() throws Exception {
		String order = "{'orderId':'900001','orderNumber':'WXB20140824000001','orderTime':1408840000000,"
				+ "'status':3,'paidPrice':2000,'promotionId':'0','goodsInfo':" + GOODS + ","
				+ "'policies':[{'policyId':'700001','status':-1,'policyNumber':'','reason':'年龄不符',"
				+ "'policyTime':1408840000000,'beginTime':1408924800000,'insurancePeriod':'302'}]}";
		ArrayList<OrderInfo> orders = new OrderInfoList(
				bizobj("{'errorCode':10000,'BIZOBJ':[" + order + "]}")).getList();

		// orderTime and the policy's times stay epoch milliseconds, held as longs.
		assertEquals(1408840000000L, orders.get(0).getOrderTime());
		PolicieInfo policy = orders.get(0).getPolicieInfoList().getList().get(0);
		assertEquals("700001", policy.getPolicyId());
		// A negative policy status and its reason text pass through unchanged.
		assertEquals(-1, policy.getStatus());
		assertEquals("年龄不符", policy.getReason());
		assertEquals(1408924800000L, policy.getBeginTime());
		assertEquals("302", policy.getInsurancePeriod());
	}

	@Test
	public void policyPersonsParseFromTheRelatedPersonList() throws Exception {
		// Here the policy is a named object rather than a BIZOBJ array, so its person lists are
		// taken straight out of it with getJSONArray.
		JSONObject policy = JsonUtils.getObject(("{'errorCode':10000,'policy':{"
				+ "'insuredInfoList':[{'cellphoneNumber':'13800000001','email':'ls@example.com',"
				+ "'identityID':'110101199205050022','identityType':1,'name':'李四','relatedPersonId':0,"
				+ "'relationship':12,'postcode':'100000','address':'北京'}],"
				+ "'beneficiaryInfoList':[]}}").replace('\'', '"')).getJSONObject("policy");

		InsuredInfo insured = new InsuredInfoList(policy.getJSONArray("insuredInfoList")).getList().get(0);
		assertEquals("李四", insured.getName());
		assertEquals(12, insured.getRelationship());
		assertEquals("110101199205050022", insured.getIdentityID());
		// An empty beneficiary array gives an empty list rather than an error.
		assertTrue(new BeneficiaryInfoList(policy.getJSONArray("beneficiaryInfoList")).getList().isEmpty());
	}

	@Test
	public void contactsParseAndComeBackFromTheLocalTable() throws Exception {
		ArrayList<PersonBean> contacts = new PersonBeanList(bizobj("{'errorCode':10000,'BIZOBJ':["
				+ "{'personId':20001,'userId':'10001','relationship':1,'name':'张三','email':'zs@example.com',"
				+ "'identityType':1,'identityID':'110101199003070011','gender':1,'birthday':'19900307',"
				+ "'cellphoneNumber':'13800000000','postcode':'100000','address':'北京市示例路1号'}]}"))
				.getPersonBeanList();
		assertEquals(20001L, contacts.get(0).getPersonId());

		RelatedPersonDao dao = new RelatedPersonDao(RuntimeEnvironment.getApplication());
		// The table is cleared first, so that get(0) below is the contact just inserted.
		dao.clear();
		dao.bulkInsert(contacts);
		// Reading the row back shows that each column maps to the same field. For example,
		// personId 20001 stays a long and userId stays the string it came as.
		PersonBean stored = dao.getRelatedPersonList().get(0);
		assertEquals(20001L, stored.getPersonId());
		assertEquals("10001", stored.getUserId());
		assertEquals(1, stored.getRelationship());
		assertEquals(1, stored.getGender());
		assertEquals("19900307", stored.getBirthday());
		assertEquals("北京市示例路1号", stored.getAddress());
	}

	@Test
	public void addOrderBodyUsesTheKeysTheBackendReads() throws Exception {
		ApplicationInfo applicant = new ApplicationInfo();
		applicant.setName("张三");
		applicant.setRelatedPersonId(20001);
		applicant.setPostcode("100000");
		InsuredInfo insured = new InsuredInfo();
		insured.setName("李四");
		insured.setRelationship(12);
		ArrayList<InsuredInfo> insuredList = new ArrayList<InsuredInfo>();
		insuredList.add(insured);
		AddPolicieInfo policy = new AddPolicieInfo();
		policy.setApplicationInfo(applicant);
		policy.setInsuredInfoList(insuredList);
		policy.setBeneficiaryInfoList(new ArrayList<BeneficiaryInfo>());
		policy.setInsurancePeriod("73");
		ArrayList<AddPolicieInfo> policies = new ArrayList<AddPolicieInfo>();
		policies.add(policy);
		AddOrderInfo order = new AddOrderInfo();
		order.setGoodsId("1");
		order.setPromotionId(3);
		order.setPolicies(policies);

		// The order is serialised with a default Gson, which writes primitive fields even when
		// they are unset and leaves out null references. The insured person never got a postcode,
		// so that key is absent, while its relatedPersonId and the policy's beginTime appear as 0.
		JSONObject sent = new JSONObject(new Gson().toJson(order));
		assertEquals(3, sent.getInt("promotionId"));
		JSONObject p = sent.getJSONArray("policies").getJSONObject(0);
		assertEquals(20001L, p.getJSONObject("applicationInfo").getLong("relatedPersonId"));
		assertEquals("100000", p.getJSONObject("applicationInfo").getString("postcode"));
		JSONObject i = p.getJSONArray("insuredInfoList").getJSONObject(0);
		assertEquals(12, i.getInt("relationship"));
		assertEquals(0L, i.getLong("relatedPersonId"));
		assertFalse(i.has("postcode"));
		assertEquals(0, p.getJSONArray("beneficiaryInfoList").length());
		assertEquals("73", p.getString("insurancePeriod"));
		assertEquals(0L, p.getLong("beginTime"));
	}

	@Test
	public void homeListsKeepTheirIdsAndPagingCursor() throws Exception {
		// sectionId stays a string and publishedTime stays a long.
		Section section = new SectionList(bizobj("{'errorCode':10000,'BIZOBJ':[{'sectionId':'8',"
				+ "'title':'出境游必备','imageId':'s8','shareContent':'','publishedTime':1700000000000}]}"))
				.getList().get(0);
		assertEquals("8", section.getSectionId());
		assertEquals(1700000000000L, section.getPublishedTime());

		// A numeric promotionId of 3 in the JSON reads back as the string "3".
		Promotion promotion = new Promotion(bizobj("{'errorCode':10000,'BIZOBJ':[{'promotionId':3,"
				+ "'title':'1元抢意外险','imageId':'p3','shareContent':''}]}").getJSONObject(0));
		assertEquals("3", promotion.getPromotionId());
		assertEquals("p3", promotion.getImageId());
	}
}
