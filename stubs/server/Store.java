/*
 * Stand-in (part of the backend replacement, see BackendServer): the backend's data and rules.
 * The catalogue (goods, companies, coverages, promotions, sections, PK examples, version info) and
 * one seeded account come from seed.json; everything the app changes (users, SMS codes, tokens,
 * contacts, orders with their policies, promotion sales and participation, PK votes, feedback)
 * lives in memory until the JVM ends. Every method answers the JSON object the app reads.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class Store {

	// 与 utils/Params.java 的错误码一致
	static final int SUCCESS = 10000;
	static final int ACCOUNT_NOT_EXIST = 10001;
	static final int PSW_ERROR = 10002;
	static final int ACCOUNT_LOCK = 10003;
	static final int PHONE_REGISTERED = 10101;
	static final int VER_CODE_ERROR = 10102;
	static final int TOKEN_ERROR = 10103;
	static final int NOT_FIND_ACCOUNT = 10302;
	static final int GOOD_DELETED = 11001;
	static final int FILL_UP = 11002;
	static final int TAKE_PART_IN = 11003;
	static final int PARAMETER_ERROR = 19998;
	static final int NOT_SUCCESS = 19999;
	static final int REGISTER_REPEAT = -10001;
	static final int AUTOCODE_OUTDATE = 30001;
	static final int AUTOCODE_CANNOT_FIND = 30002;

	/** An SMS code is valid this long: 10 minutes, or -Dbackend.authCodeMillis=N (e.g. to see 30001 soon). */
	static final long AUTH_CODE_LIFETIME = Long.getLong("backend.authCodeMillis", 10 * 60 * 1000L);

	private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");

	private final SecureRandom random = new SecureRandom();

	// catalogue, read from the seed
	private final Map<String, JsonObject> goods = new LinkedHashMap<String, JsonObject>();
	private final Map<String, JsonObject> companies = new HashMap<String, JsonObject>();
	private final Map<String, String> coverageTypeNames = new HashMap<String, String>();
	private final Map<String, Set<String>> categoryChildren = new HashMap<String, Set<String>>();
	private final List<JsonObject> promotions = new ArrayList<JsonObject>();
	private final List<JsonObject> sections = new ArrayList<JsonObject>();
	private final List<JsonObject> pkExamples = new ArrayList<JsonObject>();
	private JsonObject version;

	// state
	private final Map<String, User> usersById = new HashMap<String, User>();
	private final Map<String, User> usersByPhone = new HashMap<String, User>();
	private final Map<String, AuthCode> authCodes = new HashMap<String, AuthCode>();
	private final Map<String, String[]> registerTokens = new HashMap<String, String[]>();
	private final Map<String, List<JsonObject>> contacts = new HashMap<String, List<JsonObject>>();
	private final Map<String, List<JsonObject>> orders = new HashMap<String, List<JsonObject>>();
	private final Set<String> participation = new HashSet<String>();
	private final List<JsonObject> pkRecords = new ArrayList<JsonObject>();
	private final List<Feedback> feedbacks = new ArrayList<Feedback>();
	private long nextUserId = 10001;
	private long nextPersonId = 20001;
	private long nextOrderId = 900001;
	private long nextPolicyId = 700001;

	static class User {
		String userId;
		String phoneNumber;
		String password;
		int isRandomPassword;
		boolean locked;
		final Set<String> tokens = new HashSet<String>();
	}

	static class AuthCode {
		String code;
		long expires;
	}

	static class Feedback {
		String userId;
		String message;
		String systemInfo;
		Map<String, byte[]> images;
		long time;
	}

	/**
	 * The server's own clock. Instant.now() rather than System.currentTimeMillis(), which Robolectric
	 * replaces by its fake clock in the classes it loads.
	 */
	static long now() {
		return Instant.now().toEpochMilli();
	}

	// ------------------------------------------------------------------ seed

	/** Reads seed.json from the class path (server/seed.json), else from stubs/server/seed.json. */
	static Store load() throws Exception {
		InputStream in = Store.class.getResourceAsStream("seed.json");
		if (in == null) {
			Path file = Paths.get("stubs", "server", "seed.json");
			if (!Files.exists(file)) {
				throw new IllegalStateException("seed.json not found on the class path nor at " + file.toAbsolutePath());
			}
			in = Files.newInputStream(file);
		}
		try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			return new Store(JsonParser.parseReader(reader).getAsJsonObject());
		}
	}

	private Store(JsonObject seed) {
		version = seed.getAsJsonObject("version");
		for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("categories").entrySet()) {
			Set<String> children = new HashSet<String>();
			for (JsonElement child : e.getValue().getAsJsonArray()) {
				children.add(child.getAsString());
			}
			categoryChildren.put(e.getKey(), children);
		}
		for (JsonElement e : seed.getAsJsonArray("companies")) {
			companies.put(str(e, "companyId"), e.getAsJsonObject());
		}
		for (JsonElement e : seed.getAsJsonArray("coverageTypes")) {
			coverageTypeNames.put(str(e, "coverageTypeId"), str(e, "coverageTypeName"));
		}
		for (JsonElement e : seed.getAsJsonArray("goods")) {
			goods.put(str(e, "goodsId"), e.getAsJsonObject());
		}
		for (JsonElement e : seed.getAsJsonArray("promotions")) {
			promotions.add(e.getAsJsonObject().deepCopy());
		}
		for (JsonElement e : seed.getAsJsonArray("sections")) {
			sections.add(e.getAsJsonObject());
		}
		sections.sort(Comparator.comparingLong((JsonObject s) -> s.get("publishedTime").getAsLong()).reversed());
		for (JsonElement e : seed.getAsJsonArray("pkExamples")) {
			pkExamples.add(e.getAsJsonObject());
		}
		for (JsonElement e : seed.getAsJsonArray("users")) {
			JsonObject o = e.getAsJsonObject();
			User u = new User();
			u.userId = str(o, "userId");
			u.phoneNumber = str(o, "phoneNumber");
			u.password = md5(str(o, "password"));
			u.isRandomPassword = o.get("isRandomPassword").getAsInt();
			u.locked = o.has("locked") && o.get("locked").getAsBoolean();
			addUser(u);
			nextUserId = Math.max(nextUserId, Long.parseLong(u.userId) + 1);
		}
		for (JsonElement e : seed.getAsJsonArray("contacts")) {
			JsonObject c = e.getAsJsonObject().deepCopy();
			contactsOf(str(c, "userId")).add(c);
			nextPersonId = Math.max(nextPersonId, c.get("personId").getAsLong() + 1);
		}
		for (JsonElement e : seed.getAsJsonArray("orders")) {
			JsonObject s = e.getAsJsonObject();
			String userId = str(s, "userId");
			JsonObject g = goods.get(str(s, "goodsId"));
			JsonObject order = new JsonObject();
			order.addProperty("orderId", str(s, "orderId"));
			order.addProperty("orderNumber", str(s, "orderNumber"));
			order.addProperty("orderTime", s.get("orderTime").getAsLong());
			order.addProperty("status", s.get("status").getAsInt());
			order.addProperty("paidPrice", g.get("originalPrice").getAsInt());
			order.addProperty("originalPrice", g.get("originalPrice").getAsInt());
			order.addProperty("promotionPrice", 0);
			order.addProperty("promotionId", "0");
			order.addProperty("promotionInfoWithGoodsId", "0");
			order.addProperty("goodsId", str(g, "goodsId"));
			order.addProperty("userId", userId);
			JsonArray policies = new JsonArray();
			for (JsonElement pe : s.getAsJsonArray("policies")) {
				JsonObject p = pe.getAsJsonObject();
				JsonObject policy = new JsonObject();
				policy.addProperty("policyId", str(p, "policyId"));
				policy.addProperty("status", p.get("status").getAsInt());
				policy.addProperty("policyNumber", str(p, "policyNumber"));
				policy.addProperty("reason", str(p, "reason"));
				policy.addProperty("policyTime", p.get("policyTime").getAsLong());
				policy.addProperty("beginTime", p.get("beginTime").getAsLong());
				policy.addProperty("insurancePeriod", str(g, "insurancePeriod"));
				policy.addProperty("beneficiaryType", g.get("beneficiaryType").getAsInt());
				policy.add("applicationInfo", personOfContact(userId, p.get("applicant").getAsLong()));
				policy.add("insuredInfoList", personsOfContacts(userId, p.getAsJsonArray("insured")));
				policy.add("beneficiaryInfoList", personsOfContacts(userId, p.getAsJsonArray("beneficiaries")));
				policies.add(policy);
				nextPolicyId = Math.max(nextPolicyId, Long.parseLong(str(p, "policyId")) + 1);
			}
			order.add("policies", policies);
			ordersOf(userId).add(order);
			nextOrderId = Math.max(nextOrderId, Long.parseLong(str(s, "orderId")) + 1);
		}
	}

	private JsonArray personsOfContacts(String userId, JsonArray ids) {
		JsonArray list = new JsonArray();
		for (JsonElement id : ids) {
			list.add(personOfContact(userId, id.getAsLong()));
		}
		return list;
	}

	/** A contact in the form of a policy's applicationInfo / insured / beneficiary entry. */
	private JsonObject personOfContact(String userId, long personId) {
		JsonObject c = findContact(userId, personId);
		JsonObject p = new JsonObject();
		p.addProperty("relatedPersonId", personId);
		for (String key : new String[] { "cellphoneNumber", "email", "identityID", "name", "postcode", "address" }) {
			p.addProperty(key, str(c, key));
		}
		p.addProperty("identityType", c.get("identityType").getAsInt());
		p.addProperty("relationship", c.get("relationship").getAsInt());
		return p;
	}

	private void addUser(User u) {
		usersById.put(u.userId, u);
		usersByPhone.put(u.phoneNumber, u);
	}

	private List<JsonObject> contactsOf(String userId) {
		List<JsonObject> list = contacts.get(userId);
		if (list == null) {
			list = new ArrayList<JsonObject>();
			contacts.put(userId, list);
		}
		return list;
	}

	private List<JsonObject> ordersOf(String userId) {
		List<JsonObject> list = orders.get(userId);
		if (list == null) {
			list = new ArrayList<JsonObject>();
			orders.put(userId, list);
		}
		return list;
	}

	// ------------------------------------------------------------------ account

	/** user/register.do: phase 1 sends an SMS code, phase 2 checks it, phase 3 creates the account. */
	synchronized JsonObject register(Request r) {
		String phone = r.trimmed("phoneNumber");
		int phase = r.intOf("phase", 0);
		if (phase == 1) {
			if (usersByPhone.containsKey(phone)) {
				return answer(PHONE_REGISTERED);
			}
			if (!phone.matches("1[0-9]{10}")) {
				return answer(VER_CODE_ERROR);
			}
			AuthCode code = new AuthCode();
			code.code = String.format("%06d", random.nextInt(1000000));
			code.expires = now() + AUTH_CODE_LIFETIME;
			authCodes.put(phone, code);
			sms(phone, "您的微保注册验证码是 " + code.code + "，" + (AUTH_CODE_LIFETIME >= 60000 ? AUTH_CODE_LIFETIME / 60000 + "分钟" : AUTH_CODE_LIFETIME / 1000 + "秒") + "内有效。");
			return answer(SUCCESS);
		}
		String authCode = r.trimmed("authCode");
		if (phase == 2) {
			AuthCode code = authCodes.get(phone);
			if (code == null || !code.code.equals(authCode)) {
				return answer(AUTOCODE_CANNOT_FIND);
			}
			if (now() > code.expires) {
				return answer(AUTOCODE_OUTDATE);
			}
			String token = newToken();
			registerTokens.put(token, new String[] { phone, authCode });
			JsonObject o = answer(SUCCESS);
			o.addProperty("token", token);
			return o;
		}
		if (phase == 3) {
			if (usersByPhone.containsKey(phone)) {
				return answer(REGISTER_REPEAT);
			}
			String[] bound = registerTokens.get(r.trimmed("token"));
			if (bound == null || !bound[0].equals(phone) || !bound[1].equals(authCode)) {
				return answer(TOKEN_ERROR);
			}
			String password = r.trimmed("password");
			if (password.isEmpty()) {
				return answer(PARAMETER_ERROR);
			}
			User u = new User();
			u.userId = String.valueOf(nextUserId++);
			u.phoneNumber = phone;
			u.password = password;
			u.isRandomPassword = 0;
			addUser(u);
			registerTokens.remove(r.trimmed("token"));
			authCodes.remove(phone);
			return loginAnswer(u);
		}
		return answer(PARAMETER_ERROR);
	}

	/** user/login.do */
	synchronized JsonObject login(Request r) {
		User u = usersByPhone.get(r.trimmed("phoneNumber"));
		if (u == null) {
			return answer(ACCOUNT_NOT_EXIST);
		}
		if (u.locked) {
			return answer(ACCOUNT_LOCK);
		}
		if (!u.password.equals(r.trimmed("password"))) {
			return answer(PSW_ERROR);
		}
		return loginAnswer(u);
	}

	private JsonObject loginAnswer(User u) {
		String token = newToken();
		u.tokens.add(token);
		JsonObject o = answer(SUCCESS);
		o.addProperty("userId", u.userId);
		o.addProperty("token", token);
		o.addProperty("isRandomPassword", u.isRandomPassword);
		return o;
	}

	/** user/sendRandomPassword.do: a new password by SMS, to be changed at the next login. */
	synchronized JsonObject sendRandomPassword(Request r) {
		User u = usersByPhone.get(r.trimmed("phoneNumber"));
		if (u == null) {
			return answer(NOT_FIND_ACCOUNT);
		}
		String letters = "abcdefghjkmnpqrstuvwxyz";
		StringBuilder password = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			password.append(letters.charAt(random.nextInt(letters.length())));
			password.append(random.nextInt(10));
		}
		u.password = md5(password.toString());
		u.isRandomPassword = 1;
		sms(u.phoneNumber, "您的微保临时密码是 " + password + "，登录后请修改密码。");
		return answer(SUCCESS);
	}

	/** user/validateUserByPassword.do: checks the old password and hands out a token for the change. */
	synchronized JsonObject validateUserByPassword(Request r) {
		User u = usersById.get(r.trimmed("userId"));
		if (u == null) {
			return answer(ACCOUNT_NOT_EXIST);
		}
		if (!u.password.equals(r.trimmed("password"))) {
			return answer(PSW_ERROR);
		}
		String token = newToken();
		u.tokens.add(token);
		JsonObject o = answer(SUCCESS);
		o.addProperty("token", token);
		return o;
	}

	/** user/changePassword.do */
	synchronized JsonObject changePassword(Request r) {
		User u = usersById.get(r.trimmed("userId"));
		if (u == null) {
			return answer(ACCOUNT_NOT_EXIST);
		}
		if (!u.tokens.contains(r.trimmed("token"))) {
			return answer(TOKEN_ERROR);
		}
		String password = r.trimmed("password");
		if (password.isEmpty()) {
			return answer(PARAMETER_ERROR);
		}
		u.password = password;
		u.isRandomPassword = 0;
		return answer(SUCCESS);
	}

	/** user/logout.do */
	synchronized JsonObject logout(Request r) {
		User u = usersById.get(r.trimmed("userId"));
		if (u != null) {
			u.tokens.clear();
		}
		return answer(SUCCESS);
	}

	// ------------------------------------------------------------------ contacts

	/** user/contacts/getContactsList.do */
	synchronized JsonObject getContactsList(Request r) {
		User u = usersById.get(r.trimmed("userId"));
		JsonArray list = new JsonArray();
		if (u == null) {
			return answer(ACCOUNT_NOT_EXIST, list);
		}
		for (JsonObject c : contactsOf(u.userId)) {
			list.add(c.deepCopy());
		}
		return answer(SUCCESS, list);
	}

	/** user/contacts/addContacts.do */
	synchronized JsonObject addContacts(Request r) {
		User u = usersById.get(r.trimmed("userId"));
		if (u == null) {
			return answer(ACCOUNT_NOT_EXIST);
		}
		if (r.trimmed("name").isEmpty()) {
			return answer(PARAMETER_ERROR);
		}
		JsonObject c = new JsonObject();
		long personId = nextPersonId++;
		c.addProperty("personId", personId);
		c.addProperty("userId", u.userId);
		fillContact(c, r);
		contactsOf(u.userId).add(c);
		JsonObject o = answer(SUCCESS);
		o.addProperty("personId", personId);
		return o;
	}

	/** user/contacts/updateContacts.do */
	synchronized JsonObject updateContacts(Request r) {
		User u = usersById.get(r.trimmed("userId"));
		if (u == null) {
			return answer(ACCOUNT_NOT_EXIST);
		}
		JsonObject c = findContact(u.userId, r.longOf("personId", -1));
		if (c == null) {
			return answer(NOT_SUCCESS);
		}
		if (r.trimmed("name").isEmpty()) {
			return answer(PARAMETER_ERROR);
		}
		fillContact(c, r);
		return answer(SUCCESS);
	}

	/** user/contacts/delContacts.do */
	synchronized JsonObject delContacts(Request r) {
		User u = usersById.get(r.trimmed("userId"));
		if (u == null) {
			return answer(ACCOUNT_NOT_EXIST);
		}
		JsonObject c = findContact(u.userId, r.longOf("personId", -1));
		if (c == null) {
			return answer(NOT_SUCCESS);
		}
		contactsOf(u.userId).remove(c);
		return answer(SUCCESS);
	}

	private void fillContact(JsonObject c, Request r) {
		c.addProperty("relationship", r.intOf("relationship", 0));
		c.addProperty("name", r.trimmed("name"));
		c.addProperty("email", r.trimmed("email"));
		c.addProperty("identityType", r.intOf("identityType", 0));
		c.addProperty("identityID", r.trimmed("identityID"));
		c.addProperty("gender", r.intOf("gender", 0));
		c.addProperty("birthday", r.trimmed("birthday"));
		c.addProperty("cellphoneNumber", r.trimmed("cellphoneNumber"));
		c.addProperty("postcode", r.trimmed("postcode"));
		c.addProperty("address", r.trimmed("address"));
	}

	private JsonObject findContact(String userId, long personId) {
		for (JsonObject c : contactsOf(userId)) {
			if (c.get("personId").getAsLong() == personId) {
				return c;
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ goods

	/**
	 * goods/getGoodsList.do: categoryId 0 (or none) is every category, a parent id any of its
	 * children; prices in fen with maxPrice -1 for no upper bound; pageIndex is an item offset.
	 */
	synchronized JsonObject getGoodsList(Request r) {
		String categoryId = r.trimmed("categoryId");
		Set<String> wanted = null;
		if (!categoryId.isEmpty() && !categoryId.equals("0")) {
			wanted = new HashSet<String>();
			wanted.add(categoryId);
			if (categoryChildren.containsKey(categoryId)) {
				wanted.addAll(categoryChildren.get(categoryId));
			}
		}
		int minPrice = r.intOf("minPrice", 0);
		int maxPrice = r.intOf("maxPrice", -1);
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject g : goods.values()) {
			if (!onSale(g)) {
				continue;
			}
			int price = g.get("originalPrice").getAsInt();
			if (price < minPrice || (maxPrice >= 0 && price > maxPrice)) {
				continue;
			}
			if (wanted != null && !inCategories(g, wanted)) {
				continue;
			}
			found.add(g);
		}
		JsonArray list = new JsonArray();
		for (JsonObject g : page(found, r.intOf("pageIndex", 0), r.intOf("pageSize", 10))) {
			list.add(goodsInfo(g));
		}
		return answer(SUCCESS, list);
	}

	/** goods/getGoodsInfo.do */
	synchronized JsonObject getGoodsInfo(Request r) {
		JsonObject g = goods.get(r.trimmed("goodsId"));
		if (g == null || !onSale(g)) {
			return answer(GOOD_DELETED);
		}
		JsonObject o = answer(SUCCESS);
		o.add("goodsInfo", goodsInfo(g));
		return o;
	}

	private boolean inCategories(JsonObject g, Set<String> wanted) {
		for (String c : str(g, "categories").split(",")) {
			if (wanted.contains(c.trim())) {
				return true;
			}
		}
		return false;
	}

	private static boolean onSale(JsonObject g) {
		return "1".equals(str(g, "status"));
	}

	private static <T> List<T> page(List<T> all, int offset, int size) {
		if (offset < 0) {
			offset = 0;
		}
		if (size <= 0) {
			size = 10;
		}
		if (offset >= all.size()) {
			return new ArrayList<T>();
		}
		return all.subList(offset, Math.min(all.size(), offset + size));
	}

	/** The goods object the app parses (entity/GoodsInfo), built from the seed and the current state. */
	JsonObject goodsInfo(JsonObject g) {
		String goodsId = str(g, "goodsId");
		JsonObject company = companies.get(str(g, "companyId"));
		JsonObject o = new JsonObject();
		o.addProperty("goodsId", goodsId);
		for (String key : new String[] { "title", "tags", "imageId", "insurancePeriod", "minAgeLimit", "maxAgeLimit",
				"befittingGroup", "feature", "paymentType", "insuranceType", "categories", "status" }) {
			o.addProperty(key, str(g, key));
		}
		o.addProperty("originalPrice", g.get("originalPrice").getAsInt());
		o.addProperty("beneficiaryType", g.get("beneficiaryType").getAsInt());
		o.addProperty("noticeLink", BackendServer.BASE_URL + "notice/" + goodsId + ".html");
		String purchaseLink = str(g, "purchaseLink");
		o.addProperty("purchaseLink", purchaseLink.isEmpty() ? "" : BackendServer.BASE_URL + purchaseLink);
		o.addProperty("minSupportVersion", intOf(g, "minSupportVersion"));
		o.addProperty("version", "1");
		o.addProperty("newestGoodsId", goodsId);
		o.addProperty("productCode", "WXB-P" + goodsId);
		o.addProperty("serviceHotline", str(company, "hotline"));
		o.addProperty("surrenderIsSupported", "0");
		o.addProperty("groupInsuranceIsSupported", "0");
		o.addProperty("hesitantPeriod", "0");
		o.addProperty("genderLimit", "");
		o.addProperty("effectiveDateSetting", "次日零时生效");
		o.addProperty("disclaimer", "故意行为、醉酒驾驶、战争等情形不在保障范围内。");
		o.addProperty("notes", "被保险人年龄须符合投保年龄范围；同一被保险人限投1份。");
		o.addProperty("introduction", str(g, "feature"));
		o.addProperty("insuredInfo", "");
		o.addProperty("insuredRelationshipLimit", "");
		o.addProperty("beneficiaryInfo", "");
		o.addProperty("beneficiaryRelationshipLimit", "");
		o.addProperty("applicationInfo", "");
		o.addProperty("maxPurchase", "1");
		int todaySales = 0;
		int totalSales = g.get("baseSales").getAsInt();
		long today = LocalDate.now(ZONE).atStartOfDay(ZONE).toInstant().toEpochMilli();
		for (List<JsonObject> list : orders.values()) {
			for (JsonObject order : list) {
				if (goodsId.equals(str(order, "goodsId"))) {
					totalSales++;
					if (order.get("orderTime").getAsLong() >= today) {
						todaySales++;
					}
				}
			}
		}
		o.addProperty("todaySales", String.valueOf(todaySales));
		o.addProperty("totalSales", String.valueOf(totalSales));
		JsonObject promotion = promotionOfGoods(goodsId);
		if (promotion != null) {
			o.addProperty("promotionPrice", String.valueOf(promotion.get("promotionPrice").getAsInt()));
			o.add("promotionInfo", promotionInfo(promotion));
		} else {
			o.addProperty("promotionPrice", "");
			o.add("promotionInfo", JsonNull.INSTANCE);
		}
		JsonObject companyInfo = new JsonObject();
		companyInfo.addProperty("companyName", str(company, "companyName"));
		companyInfo.addProperty("hotline", str(company, "hotline"));
		companyInfo.addProperty("logoImageId", str(company, "logoImageId"));
		o.add("companyInfo", companyInfo);
		JsonArray common = new JsonArray();
		for (JsonElement e : g.getAsJsonArray("commonCoverages")) {
			JsonObject c = e.getAsJsonObject().deepCopy();
			c.addProperty("coverageTypeName", coverageTypeNames.getOrDefault(str(c, "coverageTypeId"), ""));
			common.add(c);
		}
		o.add("commonCoverages", common);
		o.add("featureCoverages", g.getAsJsonArray("featureCoverages").deepCopy());
		return o;
	}

	JsonObject goodsById(String goodsId) {
		JsonObject g = goods.get(goodsId);
		return g == null || !onSale(g) ? null : goodsInfo(g);
	}

	synchronized JsonObject goodsPageData(String goodsId) {
		return goodsById(goodsId);
	}

	// ------------------------------------------------------------------ promotions

	private static boolean active(JsonObject p) {
		long now = now();
		return p.get("beginTime").getAsLong() <= now && now <= p.get("endTime").getAsLong();
	}

	private JsonObject promotionOfGoods(String goodsId) {
		for (JsonObject p : promotions) {
			if (goodsId.equals(str(p, "goodsId")) && active(p)) {
				return p;
			}
		}
		return null;
	}

	private JsonObject promotionByLink(int promotionInfoWithGoodsId) {
		for (JsonObject p : promotions) {
			if (p.get("promotionInfoWithGoodsId").getAsInt() == promotionInfoWithGoodsId) {
				return p;
			}
		}
		return null;
	}

	private JsonObject promotionById(String promotionId) {
		for (JsonObject p : promotions) {
			if (str(p, "promotionId").equals(promotionId)) {
				return p;
			}
		}
		return null;
	}

	/** The promotionInfo object inside a goods object (entity/PromotionInfo: every key present). */
	private JsonObject promotionInfo(JsonObject p) {
		int sales = p.get("currentSales").getAsInt();
		int total = p.get("totalQuantity").getAsInt();
		JsonObject o = new JsonObject();
		o.addProperty("beginTime", String.valueOf(p.get("beginTime").getAsLong()));
		o.addProperty("currentSales", String.valueOf(sales));
		o.addProperty("endTime", String.valueOf(p.get("endTime").getAsLong()));
		o.addProperty("goodsId", str(p, "goodsId"));
		o.addProperty("percentage", String.valueOf(total > 0 ? sales * 100 / total : 100));
		o.addProperty("promotionId", p.get("promotionId").getAsInt());
		o.addProperty("promotionImageId", str(p, "imageId"));
		o.addProperty("status", "1");
		o.addProperty("promotionInfoWithGoodsId", p.get("promotionInfoWithGoodsId").getAsInt());
		o.addProperty("promotionPrice", p.get("promotionPrice").getAsInt());
		o.addProperty("promotionType", str(p, "promotionType"));
		o.addProperty("totalQuantity", String.valueOf(total));
		return o;
	}

	/** promotion/getPromotionList.do: the running promotions (element 0 is the home banner). */
	synchronized JsonObject getPromotionList(Request r) {
		JsonArray list = new JsonArray();
		for (JsonObject p : promotions) {
			if (active(p)) {
				JsonObject o = new JsonObject();
				o.addProperty("promotionId", str(p, "promotionId"));
				o.addProperty("title", str(p, "title"));
				o.addProperty("imageId", str(p, "imageId"));
				o.addProperty("promotionImageId", str(p, "imageId"));
				o.addProperty("shareContent", str(p, "shareContent"));
				list.add(o);
			}
		}
		return answer(SUCCESS, list);
	}

	/** promotion/checkPromotionQualification.do */
	synchronized JsonObject checkPromotionQualification(Request r) {
		User u = usersById.get(r.trimmed("userId"));
		if (u == null) {
			return answer(ACCOUNT_NOT_EXIST);
		}
		return answer(qualification(u, r.trimmed("goodsId"), r.intOf("promotionId", 0), r.intOf("promotionInfoWithGoodsId", 0)));
	}

	/** 11001 goods or promotion gone, 11003 the user took part already, 11002 quota used up. */
	private int qualification(User u, String goodsId, int promotionId, int promotionInfoWithGoodsId) {
		JsonObject g = goods.get(goodsId);
		JsonObject p = promotionByLink(promotionInfoWithGoodsId);
		if (g == null || !onSale(g) || p == null || !goodsId.equals(str(p, "goodsId")) || !active(p)
				|| (promotionId != 0 && promotionId != p.get("promotionId").getAsInt())) {
			return GOOD_DELETED;
		}
		if (participation.contains(u.userId + "#" + promotionInfoWithGoodsId)) {
			return TAKE_PART_IN;
		}
		if (p.get("currentSales").getAsInt() >= p.get("totalQuantity").getAsInt()) {
			return FILL_UP;
		}
		return SUCCESS;
	}

	// ------------------------------------------------------------------ orders

	/**
	 * order/addOrder.do: the order JSON the app builds (AddOrderInfo). The price is the server's:
	 * the promotion price when the order names a promotion, else the goods' standard price.
	 */
	synchronized JsonObject addOrder(Request r) {
		User u = usersById.get(r.trimmed("userId"));
		if (u == null) {
			return answer(ACCOUNT_NOT_EXIST);
		}
		JsonObject sent;
		try {
			sent = JsonParser.parseString(r.get("order")).getAsJsonObject();
		} catch (RuntimeException e) {
			return answer(PARAMETER_ERROR);
		}
		String goodsId = str(sent, "goodsId");
		JsonObject g = goods.get(goodsId);
		if (g == null || !onSale(g)) {
			return answer(GOOD_DELETED);
		}
		JsonArray sentPolicies = sent.has("policies") && sent.get("policies").isJsonArray() ? sent.getAsJsonArray("policies") : null;
		if (sentPolicies == null || sentPolicies.size() == 0) {
			return answer(PARAMETER_ERROR);
		}
		int link = intOf(sent, "promotionInfoWithGoodsId");
		JsonObject promotion = null;
		if (link != 0) {
			int code = qualification(u, goodsId, intOf(sent, "promotionId"), link);
			if (code != SUCCESS) {
				return answer(code);
			}
			promotion = promotionByLink(link);
		}
		long orderTime = now();
		String orderId = String.valueOf(nextOrderId++);
		int originalPrice = g.get("originalPrice").getAsInt();
		int promotionPrice = promotion == null ? 0 : promotion.get("promotionPrice").getAsInt();
		JsonObject order = new JsonObject();
		order.addProperty("orderId", orderId);
		order.addProperty("orderNumber", "WXB" + DateTimeFormatter.ofPattern("yyyyMMdd").format(Instant.ofEpochMilli(orderTime).atZone(ZONE)) + orderId);
		order.addProperty("orderTime", orderTime);
		order.addProperty("status", 2);
		order.addProperty("paidPrice", promotion == null ? originalPrice : promotionPrice);
		order.addProperty("originalPrice", originalPrice);
		order.addProperty("promotionPrice", promotionPrice);
		order.addProperty("promotionId", promotion == null ? "0" : str(promotion, "promotionId"));
		order.addProperty("promotionInfoWithGoodsId", String.valueOf(link));
		order.addProperty("goodsId", goodsId);
		order.addProperty("userId", u.userId);
		// 生效时间：客户端未指定时为次日零时
		long beginDefault = Instant.ofEpochMilli(orderTime).atZone(ZONE).toLocalDate().plusDays(1).atStartOfDay(ZONE).toInstant().toEpochMilli();
		JsonArray policies = new JsonArray();
		for (JsonElement pe : sentPolicies) {
			JsonObject p = pe.isJsonObject() ? pe.getAsJsonObject() : new JsonObject();
			long beginTime = p.has("beginTime") ? p.get("beginTime").getAsLong() : 0;
			JsonObject policy = new JsonObject();
			policy.addProperty("policyId", String.valueOf(nextPolicyId++));
			policy.addProperty("status", 0);
			policy.addProperty("policyNumber", "");
			policy.addProperty("reason", "");
			policy.addProperty("policyTime", orderTime);
			policy.addProperty("beginTime", beginTime > 0 ? beginTime : beginDefault);
			policy.addProperty("insurancePeriod", str(g, "insurancePeriod"));
			policy.addProperty("beneficiaryType", g.get("beneficiaryType").getAsInt());
			policy.add("applicationInfo", person(p.get("applicationInfo")));
			policy.add("insuredInfoList", persons(p.get("insuredInfoList")));
			policy.add("beneficiaryInfoList", persons(p.get("beneficiaryInfoList")));
			policies.add(policy);
		}
		order.add("policies", policies);
		ordersOf(u.userId).add(order);
		if (promotion != null) {
			promotion.addProperty("currentSales", promotion.get("currentSales").getAsInt() + 1);
			participation.add(u.userId + "#" + link);
		}
		JsonObject o = answer(SUCCESS);
		o.addProperty("orderId", orderId);
		o.addProperty("orderNumber", str(order, "orderNumber"));
		return o;
	}

	private JsonArray persons(JsonElement e) {
		JsonArray list = new JsonArray();
		if (e != null && e.isJsonArray()) {
			for (JsonElement p : e.getAsJsonArray()) {
				list.add(person(p));
			}
		}
		return list;
	}

	/** A person of a policy with all nine keys that entity/ApplicationInfo reads. */
	private static JsonObject person(JsonElement e) {
		JsonObject sent = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
		JsonObject p = new JsonObject();
		for (String key : new String[] { "cellphoneNumber", "email", "identityID", "name", "postcode", "address" }) {
			p.addProperty(key, str(sent, key));
		}
		p.addProperty("identityType", intOf(sent, "identityType"));
		p.addProperty("relatedPersonId", sent.has("relatedPersonId") && !sent.get("relatedPersonId").isJsonNull() ? sent.get("relatedPersonId").getAsLong() : 0);
		p.addProperty("relationship", intOf(sent, "relationship"));
		return p;
	}

	/** order/getUserOrderList.do: status 0 is every order; newest first; pageIndex is an item offset. */
	synchronized JsonObject getUserOrderList(Request r) {
		User u = usersById.get(r.trimmed("userId"));
		JsonArray list = new JsonArray();
		if (u == null) {
			return answer(ACCOUNT_NOT_EXIST, list);
		}
		int status = r.intOf("status", 0);
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject order : ordersOf(u.userId)) {
			if (status == 0 || order.get("status").getAsInt() == status) {
				found.add(order);
			}
		}
		found.sort(Comparator.comparingLong((JsonObject o) -> o.get("orderTime").getAsLong()).reversed());
		for (JsonObject order : page(found, r.intOf("pageIndex", 0), r.intOf("pageSize", 10))) {
			list.add(orderInfo(order));
		}
		return answer(SUCCESS, list);
	}

	/** order/getOrderInfo.do */
	synchronized JsonObject getOrderInfo(Request r) {
		User u = usersById.get(r.trimmed("userId"));
		if (u == null) {
			return answer(ACCOUNT_NOT_EXIST);
		}
		String orderId = r.trimmed("orderId");
		for (JsonObject order : ordersOf(u.userId)) {
			if (orderId.equals(str(order, "orderId"))) {
				JsonObject o = answer(SUCCESS);
				o.add("order", orderInfo(order));
				return o;
			}
		}
		return answer(NOT_SUCCESS);
	}

	/** order/getPolicyRelatedPersonList.do: applicant, insured and beneficiaries of one policy. */
	synchronized JsonObject getPolicyRelatedPersonList(Request r) {
		User u = usersById.get(r.trimmed("userId"));
		if (u == null) {
			return answer(ACCOUNT_NOT_EXIST);
		}
		String policyId = r.trimmed("policyId");
		for (JsonObject order : ordersOf(u.userId)) {
			for (JsonElement p : order.getAsJsonArray("policies")) {
				if (policyId.equals(str(p, "policyId"))) {
					JsonObject o = answer(SUCCESS);
					o.add("policy", p.deepCopy());
					return o;
				}
			}
		}
		return answer(NOT_SUCCESS);
	}

	/** The order object the app parses (entity/OrderInfo), with its goods as they are now. */
	private JsonObject orderInfo(JsonObject order) {
		JsonObject o = order.deepCopy();
		o.addProperty("paymentTime", "");
		o.addProperty("tradeId", "");
		JsonObject g = goods.get(str(order, "goodsId"));
		o.add("goodsInfo", goodsInfo(g));
		return o;
	}

	// ------------------------------------------------------------------ sections, PK, more

	/**
	 * section/getSectionList.do: up to pageSize sections published before the cursor, newest
	 * first. A cursor of 0, or one older than every section (a client clock that is behind, e.g.
	 * Robolectric's fake clock), means "from the newest".
	 */
	synchronized JsonObject getSectionList(Request r) {
		long cursor = r.longOf("publishedTime", 0);
		long oldest = sections.isEmpty() ? 0 : sections.get(sections.size() - 1).get("publishedTime").getAsLong();
		if (cursor <= 0 || cursor < oldest) {
			cursor = Long.MAX_VALUE;
		}
		int pageSize = r.intOf("pageSize", 15);
		JsonArray list = new JsonArray();
		for (JsonObject s : sections) {
			if (list.size() >= pageSize) {
				break;
			}
			if (s.get("publishedTime").getAsLong() < cursor) {
				JsonObject o = new JsonObject();
				for (String key : new String[] { "sectionId", "title", "imageId", "shareContent" }) {
					o.addProperty(key, str(s, key));
				}
				o.addProperty("publishedTime", s.get("publishedTime").getAsLong());
				list.add(o);
			}
		}
		return answer(SUCCESS, list);
	}

	/** pk/getPKExampleList.do: examples made of two catalogue goods each. */
	synchronized JsonObject getPKExampleList(Request r) {
		JsonArray list = new JsonArray();
		for (JsonObject e : pkExamples) {
			JsonObject left = goodsById(str(e, "leftGoodsId"));
			JsonObject right = goodsById(str(e, "rightGoodsId"));
			if (left == null || right == null) {
				continue;
			}
			JsonObject o = e.deepCopy();
			o.add("leftGoodsInfo", left);
			o.add("rightGoodsInfo", right);
			list.add(o);
		}
		return answer(SUCCESS, list);
	}

	/** pk/addPKRecord.do: one like/dislike vote on a compared pair. */
	synchronized JsonObject addPKRecord(Request r) {
		JsonObject record = new JsonObject();
		for (String key : new String[] { "userId", "leftGoodsId", "rightGoodsId", "leftGoodsEvaluation", "rightGoodsEvaluation" }) {
			record.addProperty(key, r.trimmed(key));
		}
		record.addProperty("time", now());
		pkRecords.add(record);
		BackendServer.log("PK vote #" + pkRecords.size() + ": " + record);
		return answer(SUCCESS);
	}

	/** more/checkVersion.do: isLatest 1 when the app's version is the latest one (or newer). */
	synchronized JsonObject checkVersion(Request r) {
		String latest = str(version, "latestVersion");
		JsonObject o = answer(SUCCESS);
		o.addProperty("isLatest", compareVersions(r.trimmed("version"), latest) >= 0 ? 1 : 0);
		o.addProperty("version", latest);
		o.addProperty("notes", str(version, "notes"));
		return o;
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int m, n;
			try {
				m = i < x.length ? Integer.parseInt(x[i].trim()) : 0;
				n = i < y.length ? Integer.parseInt(y[i].trim()) : 0;
			} catch (NumberFormatException e) {
				return -1;
			}
			if (m != n) {
				return m < n ? -1 : 1;
			}
		}
		return 0;
	}

	/** more/feedback.do: a message with the device model and optional images (multipart). */
	synchronized JsonObject feedback(Request r) {
		String message = r.trimmed("message");
		if (message.isEmpty()) {
			return answer(PARAMETER_ERROR);
		}
		Feedback f = new Feedback();
		f.userId = r.trimmed("userId");
		f.message = message;
		f.systemInfo = r.trimmed("systemInfo");
		f.images = new LinkedHashMap<String, byte[]>(r.files);
		f.time = now();
		feedbacks.add(f);
		long bytes = 0;
		for (byte[] image : f.images.values()) {
			bytes += image.length;
		}
		BackendServer.log("feedback #" + feedbacks.size() + " from user " + f.userId + " (" + f.systemInfo + "): " + message
				+ " [" + f.images.size() + " image(s), " + bytes + " bytes]");
		saveFeedback(f, feedbacks.size());
		return answer(SUCCESS);
	}

	/**
	 * With -Dbackend.feedbackDir=DIR each feedback is also written there, for whoever reads it:
	 * feedback<n>.txt (user, device, message) and feedback<n>_<field>.jpg for each image as received.
	 */
	private static void saveFeedback(Feedback f, int n) {
		String dir = System.getProperty("backend.feedbackDir");
		if (dir == null) {
			return;
		}
		try {
			Path d = Files.createDirectories(Paths.get(dir));
			Files.write(d.resolve("feedback" + n + ".txt"),
					(f.userId + "\n" + f.systemInfo + "\n" + f.message).getBytes(StandardCharsets.UTF_8));
			for (Map.Entry<String, byte[]> image : f.images.entrySet()) {
				Files.write(d.resolve("feedback" + n + "_" + image.getKey() + ".jpg"), image.getValue());
			}
		} catch (java.io.IOException e) {
			BackendServer.log("cannot write feedback " + n + " to " + dir + ": " + e);
		}
	}

	// ------------------------------------------------------------------ data for the pages

	synchronized JsonObject promotionPageData(String promotionId) {
		JsonObject p = promotionById(promotionId);
		if (p == null) {
			return null;
		}
		JsonObject g = goodsById(str(p, "goodsId"));
		if (g == null) {
			return null;
		}
		JsonObject o = p.deepCopy();
		o.addProperty("active", active(p));
		o.add("goodsInfo", g);
		return o;
	}

	synchronized JsonObject sectionPageData(String sectionId) {
		for (JsonObject s : sections) {
			if (str(s, "sectionId").equals(sectionId)) {
				JsonObject o = s.deepCopy();
				JsonArray list = new JsonArray();
				for (JsonElement id : s.getAsJsonArray("goodsIds")) {
					JsonObject g = goodsById(id.getAsString());
					if (g != null) {
						list.add(g);
					}
				}
				o.add("goods", list);
				return o;
			}
		}
		return null;
	}

	synchronized JsonObject versionInfo() {
		return version.deepCopy();
	}

	// ------------------------------------------------------------------ helpers

	static JsonObject answer(int errorCode) {
		JsonObject o = new JsonObject();
		o.addProperty("errorCode", errorCode);
		return o;
	}

	/** A list answer: BIZOBJ is always there, empty on an error. */
	static JsonObject answer(int errorCode, JsonArray list) {
		JsonObject o = answer(errorCode);
		o.add("BIZOBJ", errorCode == SUCCESS ? list : new JsonArray());
		return o;
	}

	static String str(JsonElement o, String key) {
		if (o == null || !o.isJsonObject()) {
			return "";
		}
		JsonElement e = o.getAsJsonObject().get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static int intOf(JsonObject o, String key) {
		try {
			return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** There is no SMS gateway: the text that would be sent is logged. */
	private static void sms(String phone, String text) {
		BackendServer.log("SMS to " + phone + ": " + text);
	}

	/** The form the app sends passwords in (utils.EncryptionUnit): lowercase hex MD5. */
	static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
