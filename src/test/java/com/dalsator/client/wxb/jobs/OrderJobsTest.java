/*
 * Tests buying goods, the four order lists of the "my" tab and the order detail screens, against
 * the local backend that AppDriver starts. login() and myTab() reach the tab. buyFromGoodsPage and
 * buyFromPromotionPage stand in for the web pages by calling their JavaScript bridge objects
 * through reflection. backend() asks the same server directly, so expected counts and promotion
 * states come from its data rather than being fixed in the test. Each test first clears the local
 * related-person table, so myTab's wait sees the contacts loaded anew.
 */
package com.dalsator.client.wxb.jobs;

import static com.dalsator.client.wxb.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalsator.client.wxb.AppDriver;
import com.dalsator.client.wxb.R;
import com.dalsator.client.wxb.activity.*;
import com.dalsator.client.wxb.custom.PullToRefreshListView;
import com.dalsator.client.wxb.dao.RelatedPersonDao;
import com.dalsator.client.wxb.data.OrderData;
import com.dalsator.client.wxb.entity.OrderInfo;
import com.dalsator.client.wxb.entity.Promotion;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Issue 11: buying a goods, the four order lists of the "my" tab, the order detail and its people. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the lists are laid out as on a device: scrolling to the end loads more
public class OrderJobsTest {

	private Context app;

	/**
	 * The table must be empty before myTab, whose wait ends only when the contacts load fills it.
	 */
	@Before
	public void setUp() {
		startBackend();
		app = RuntimeEnvironment.getApplication();
		RelatedPersonDao.getInstance(app).clear(); // a new install: nobody in the local table
		allowActivityGroups();
	}

	// ------------------------------------------------------------------ jobs

	/** Buy goods 4 (a beneficiary to choose): terms, insured and beneficiary messages, then the order reaches the "my" tab. */
	@Test
	public void buyAGoodsWithABeneficiary() throws Exception {
		// The "all" list is loaded before buying, so the order added later can be seen as a new
		// first row.
		MainPersonalActivity my = myTab(login());
		PullToRefreshListView all = my.findViewById(R.id.all_listview);
		waitFor(() -> count(all) > 0);
		ActivityController<CreateNewOrderActivity> order = buyFromGoodsPage("4");
		CreateNewOrderActivity screen = order.get();
		String shown = texts(screen.getWindow().getDecorView());
		assertTrue(shown, shown.contains("1年") && shown.contains("张三") && shown.contains("¥88.00"));

		// Submission is refused in this order: clause not read, then no insured person, then no
		// beneficiary. Each step fixes one thing and checks that the next message appears.
		click(screen, R.id.policy_ok_btn);
		assertEquals(text(R.string.please_read_insurance_info), ShadowToast.getTextOfLatestToast());
		((CheckBox) screen.findViewById(R.id.read_clause_ck)).setChecked(true);
		click(screen, R.id.policy_ok_btn);
		assertEquals(text(R.string.please_insured_person), ShadowToast.getTextOfLatestToast());

		// the insured person taken from the saved contacts
		click(screen, R.id.insured_add_layout);
		// Built through a controller so it can be paused and resumed after the imported person
		// comes back from the list.
		ActivityController<RelatedPersonOrderAddActivity> add = Robolectric.buildActivity(RelatedPersonOrderAddActivity.class, nextIntent(screen)).setup();
		click(add.get(), R.id.related_import_text);
		Intent toList = nextIntent(add.get());
		RelatedPersonListActivity list = open(toList);
		ListView rows = list.findViewById(R.id.related_person_listv);
		// Picks the second contact row. The result is handed back by hand, without a parcel round
		// trip.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		click(list, R.id.related_import_text);
		shadowOf(add.get()).receiveResult(toList, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		// Each pause and resume plays the return to a screen, as after a form closes.
		add.pause().resume();
		click(add.get(), R.id.save_person_btn);
		assertTrue(add.get().isFinishing());
		order.pause().resume();
		click(screen, R.id.policy_ok_btn);
		assertEquals(text(R.string.please_beneficiary_person), ShadowToast.getTextOfLatestToast());

		// the beneficiary typed in, the relationship from the picker
		click(screen, R.id.beneficiary_add_layout);
		RelatedPersonOrderAddActivity typed = open(nextIntent(screen));
		// An empty form is refused first for the missing relationship. typePerson then picks row 1
		// of the relationship picker.
		click(typed, R.id.save_person_btn);
		assertEquals(text(R.string.relationship_not_select_insured), ShadowToast.getTextOfLatestToast());
		typePerson(typed, 1, "王五", "110101198001010038");
		click(typed, R.id.save_person_btn);
		assertTrue(typed.isFinishing());
		order.pause().resume();
		shown = texts(screen.getWindow().getDecorView());
		assertTrue(shown, shown.contains("李梅") && shown.contains("王五"));

		// The first order id is taken before submitting. A changed first row then shows that the
		// list was reloaded.
		String newest = firstOrderId(all);
		click(screen, R.id.policy_ok_btn);
		waitForToast(text(R.string.add_order_success));
		assertTrue(screen.isFinishing());
		// the refresh broadcast reloads the list: the new order comes first
		waitFor(() -> !firstOrderId(all).equals(newest));
		ListView orders = all.getRefreshableView();
		assertEquals("老年人意外险", ((TextView) orders.getChildAt(0).findViewById(R.id.order_title_text)).getText());
		orders.performItemClick(orders.getChildAt(0), 0, 0);
		OrderDetailActivity detail = open(nextIntent(my));
		waitFor(() -> texts(detail.getWindow().getDecorView()).contains("老年人意外险"));
		shown = texts(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("核保中") && shown.contains("¥88.00"));
	}

	/** Buy the promotion goods 13 from its promotion page; promotions checked first (11003, 11002, 11001). */
	@Test
	public void buyAPromotionGoods() throws Exception {
		myTab(login());
		// Asked before ordering, because the first order's message depends on whether the backend
		// still counts this user as qualified. The second order always gets the already-taken-part
		// message.
		boolean qualified = backend("promotion/checkPromotionQualification.do?userId=10001&goodsId=13&promotionId=1&promotionInfoWithGoodsId=101").getInt("errorCode") == 10000;
		ActivityController<CreateNewOrderActivity> order = buyFromPromotionPage(1);
		CreateNewOrderActivity screen = order.get();
		String shown = texts(screen.getWindow().getDecorView());
		// A promotion goods with a legal beneficiary, so no beneficiary is added before
		// submitting.
		assertTrue(shown, shown.contains("法定受益人") && shown.contains("¥1.00"));
		((CheckBox) screen.findViewById(R.id.read_clause_ck)).setChecked(true);
		click(screen, R.id.insured_add_layout);
		RelatedPersonOrderAddActivity typed = open(nextIntent(screen));
		typePerson(typed, 0, "张三", "110101199003070011");
		click(typed, R.id.save_person_btn);
		order.pause().resume();
		click(screen, R.id.policy_ok_btn);
		waitForToast(text(qualified ? R.string.add_order_success : R.string.error_take_part_in));

		// the insured person stays cached for the next order; the user took part already
		screen = buyFromPromotionPage(1).get();
		assertTrue(texts(screen.getWindow().getDecorView()).contains("张三"));
		((CheckBox) screen.findViewById(R.id.read_clause_ck)).setChecked(true);
		click(screen, R.id.policy_ok_btn);
		waitForToast(text(R.string.error_take_part_in));
		assertFalse(screen.isFinishing());

		screen = buyFromPromotionPage(2).get(); // sold out
		((CheckBox) screen.findViewById(R.id.read_clause_ck)).setChecked(true);
		click(screen, R.id.policy_ok_btn);
		waitForToast(text(R.string.error_fill_up));

		JSONObject gone = backend("goods/getGoodsInfo.do?goodsId=13").getJSONObject("goodsInfo");
		// Changing the promotion id to 999 in the goods JSON makes the backend answer that the
		// goods was deleted.
		gone.getJSONObject("promotionInfo").put("promotionInfoWithGoodsId", 999); // a promotion that has ended
		screen = Robolectric.buildActivity(CreateNewOrderActivity.class, new Intent(app, CreateNewOrderActivity.class).putExtra("productJson", gone.toString())).setup().get();
		((CheckBox) screen.findViewById(R.id.read_clause_ck)).setChecked(true);
		click(screen, R.id.policy_ok_btn);
		waitForToast(text(R.string.error_good_deleted));
	}

	/** The four lists of the "my" tab: first page, more by scrolling, no more, pull, the other statuses, cache first, tap. */
	@Test
	public void theFourOrderLists() throws Exception {
		MainPersonalActivity my = myTab(login());
		PullToRefreshListView all = my.findViewById(R.id.all_listview);
		// A first page has 10 rows. total is read with a page size of 100, and scrolling repeats
		// until the list shows that many rows.
		waitFor(() -> count(all) == 10);
		int total = backend("order/getUserOrderList.do?userId=10001&status=0&pageIndex=0&pageSize=100").getJSONArray("BIZOBJ").length();
		while (count(all) < total) {
			int shown = count(all);
			scrollToEnd(all);
			waitFor(() -> count(all) > shown);
			// Resets the pull-up state after each page, so the next scroll to the end can load
			// again.
			all.onPullUpRefreshComplete();
		}
		scrollToEnd(all);
		// One scroll after the last page gives the no-more toast instead of a load.
		waitFor(() -> text(R.string.order_nomore).equals(ShadowToast.getTextOfLatestToast()));

		// A pull refresh goes back to the first page, 10 rows.
		all.doPullRefreshing(true, 0);
		waitFor(() -> count(all) == 10);

		assertStatuses(my, R.id.tab2_layout, R.id.review_listview, "核保中");
		assertStatuses(my, R.id.tab3_layout, R.id.success_listview, "交易成功");
		assertStatuses(my, R.id.tab4_layout, R.id.close_listview, "交易失败");

		// opened again: the cached first page shows at once
		MainPersonalActivity again = Robolectric.buildActivity(MainPersonalActivity.class).setup().get();
		PullToRefreshListView cached = again.findViewById(R.id.all_listview);
		assertEquals(10, count(cached));

		ListView rows = cached.getRefreshableView();
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		Intent detail = nextIntent(again);
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertNotNull(detail.getStringExtra("orderId"));
	}

	/** A 200 answer that is not JSON (a gateway's page) ends each list's loading; with nothing loaded, scrolling to the end loads the rows. */
	@Test
	public void theOrderListsWhenTheAnswerIsNotJson() throws Exception {
		WXBActivityGroup group = login();
		// While this property names the order-list path, the backend answers that path with a page
		// that is not JSON, as the test's description states. It is cleared in finally so the last
		// scroll and later tests get JSON again.
		System.setProperty("backend.htmlFor", "order/getUserOrderList.do");
		MainPersonalActivity my;
		try {
			my = myTab(group);
			int[][] tabs = { { R.id.tab1_layout, R.id.all_listview }, { R.id.tab2_layout, R.id.review_listview },
					{ R.id.tab3_layout, R.id.success_listview }, { R.id.tab4_layout, R.id.close_listview } };
			for (int[] tab : tabs) {
				click(my, tab[0]);
				PullToRefreshListView list = my.findViewById(tab[1]);
				list.doPullRefreshing(true, 0);
				// A pull refresh pushes the list's header out, so a non-zero scroll means loading
				// has begun. The scroll returning to 0 means loading ended, even though the answer
				// could not be read.
				waitFor(() -> list.getScrollY() != 0); // the header is out: loading
				waitFor(() -> list.getScrollY() == 0); // and back: loading ended
				assertEquals(0, count(list));
			}
		} finally {
			System.clearProperty("backend.htmlFor");
		}
		PullToRefreshListView success = my.findViewById(R.id.success_listview);
		// With the normal answer back, scrolling to the end of the still-empty success list loads
		// its rows; the backend has 5.
		scrollToEnd(success);
		waitFor(() -> count(success) == 5);
	}

	/** Tabs switched away and back: the "all" page, made again from the cache, loads its next rows; receivers as before; none left after leaving. */
	@Test
	public void theOrderTabsSwitchedAndLeft() throws Exception {
		login();
		// The receiver count before the screen opens; it must be the same again after the screen
		// is destroyed.
		int before = refreshReceivers();
		ActivityController<MainPersonalActivity> my = Robolectric.buildActivity(MainPersonalActivity.class).setup();
		waitFor(() -> count(my.get().findViewById(R.id.all_listview)) == 10);
		for (int tab : new int[] { R.id.tab2_layout, R.id.tab1_layout }) {
			click(my.get(), tab);
			runFor(300);
		}
		int shown = refreshReceivers();
		// Moving two tabs away lets the pager drop the "all" page and build it again. The receiver
		// count must not grow with it, and the rebuilt page keeps its cached 10 rows and loads 2
		// more.
		for (int tab : new int[] { R.id.tab2_layout, R.id.tab3_layout, R.id.tab1_layout }) { // the pager lets the "all" page go, then makes it again
			click(my.get(), tab);
			runFor(300);
		}
		assertEquals(shown, refreshReceivers());
		PullToRefreshListView all = my.get().findViewById(R.id.all_listview);
		assertEquals(10, count(all));
		scrollToEnd(all);
		waitFor(() -> count(all) == 12);
		my.pause().stop().destroy();
		assertEquals(before, refreshReceivers());
	}

	/** Order detail of an accepted and a refused policy, the goods, and the people on the policy. */
	@Test
	public void orderDetailAndThePeopleOnThePolicy() throws Exception {
		login();
		OrderDetailActivity accepted = openOrder("900006");
		String shown = texts(accepted.getWindow().getDecorView());
		// Every listed part must appear somewhere in the screen's text.
		for (String part : new String[] { "交易成功", "WXB20140810900006", "¥198.00", "家庭综合意外计划", "PN2014700007", "2014-08-11", "2015-08-11", "恒信人寿保险", "4008001002" })
			assertTrue(part + " in " + shown, shown.contains(part));
		click(accepted, R.id.goods_info_layout);
		// The goods row opens the goods page of the order's goods.
		assertEquals("17", nextIntent(accepted).getStringExtra("goodsId"));
		click(accepted, R.id.insurance_related_info_btn);
		PolicyRelatedInfoActivity people = open(nextIntent(accepted));
		waitFor(() -> texts(people.getWindow().getDecorView()).contains("110101199003070011"));
		shown = texts(people.getWindow().getDecorView());
		assertTrue(shown, shown.contains("张三") && shown.contains("李梅") && !shown.contains("法定受益人"));

		OrderDetailActivity refused = openOrder("900009");
		shown = texts(refused.getWindow().getDecorView());
		assertTrue(shown, shown.contains("交易失败") && shown.contains("核保失败,被保险人年龄不符合投保条件"));

		OrderDetailActivity statutory = openOrder("900011");
		click(statutory, R.id.insurance_related_info_btn);
		PolicyRelatedInfoActivity none = open(nextIntent(statutory));
		// An order with a legal beneficiary: the people screen says so, whereas the accepted
		// order's screen must not.
		waitFor(() -> texts(none.getWindow().getDecorView()).contains("法定受益人"));

		OrderDetailActivity unknown = open(new Intent(app, OrderDetailActivity.class).putExtra("orderId", "999999"));
		// Order 999999 does not exist. After the failed load the goods row starts nothing, so
		// nextIntent is null.
		runFor(500); // the load fails: no goods to open
		click(unknown, R.id.goods_info_layout);
		assertNull(nextIntent(unknown));
	}

	// ------------------------------------------------------------------ rules

	/** The order JSON: applicant = own contact, one insured, beneficiaries only when beneficiaryType is not 0, prices. */
	@Test
	public void theOrderJsonTheAppSends() throws Exception {
		myTab(login());
		// Goods 17 with one beneficiary. Prices are in hundredths of the shown amount: 19800 is
		// ¥198.00, and for goods 13 100 is ¥1.00.
		JSONObject sent = orderJson("17", 1); // beneficiaryType 1
		assertEquals("17", sent.getString("goodsId"));
		assertEquals("10001", sent.getString("userId"));
		assertEquals(19800, sent.getInt("paidPrice"));
		assertEquals(0, sent.getInt("promotionInfoWithGoodsId"));
		JSONObject policy = sent.getJSONArray("policies").getJSONObject(0);
		assertEquals("张三", policy.getJSONObject("applicationInfo").getString("name"));
		assertEquals(20001, policy.getJSONObject("applicationInfo").getLong("relatedPersonId"));
		assertEquals(1, policy.getJSONArray("insuredInfoList").length());
		assertEquals(1, policy.getJSONArray("beneficiaryInfoList").length());
		assertEquals(1, policy.getInt("beneficiaryType"));
		assertEquals("13", policy.getString("insurancePeriod"));

		// With beneficiaryType 0 no beneficiary form is filled, and the list sent is empty.
		sent = orderJson("13", 0); // promotion goods, legal beneficiary
		assertEquals(100, sent.getInt("paidPrice"));
		assertEquals(2000, sent.getInt("originalPrice"));
		assertEquals(101, sent.getInt("promotionInfoWithGoodsId"));
		assertEquals(1, sent.getInt("promotionId"));
		assertEquals(0, sent.getJSONArray("policies").getJSONObject(0).getJSONArray("beneficiaryInfoList").length());
	}

	@Test
	public void statusTextsOfOrderData() {
		String[] orders = { "未付款", "核保中", "交易成功", "交易失败" };
		int[] colors = { R.color.assist_color, R.color.other_color, R.color.main_color, R.color.warning_color };
		// Status 1 to 4 maps to index status - 1 of both arrays.
		for (int status = 1; status <= 4; status++) {
			assertEquals(orders[status - 1], OrderData.getStatusOrder(status));
			assertEquals(colors[status - 1], OrderData.getColorOrder(status));
		}
		// Policy statuses 1, 0 and -1 give accepted, under review and refused.
		assertEquals("核保成功", OrderData.getStatusPolicie(1));
		assertEquals("核保中", OrderData.getStatusPolicie(0));
		assertEquals("核保失败", OrderData.getStatusPolicie(-1));
		assertEquals(R.color.warning_color, OrderData.getColorPolicie(-1));
	}

	// ------------------------------------------------------------------ helpers

	/** Logs the seeded user in from the login screen, which then opens the main screen. */
	private WXBActivityGroup login() throws Exception {
		LoginActivity login = open(new Intent(app, LoginActivity.class));
		type(login, R.id.login_name_et, "13800000000");
		type(login, R.id.login_password_et, "test1234");
		click(login, R.id.login_btn);
		waitFor(login::isFinishing);
		return follow(login, WXBActivityGroup.class);
	}

	/** The main screen's "my" tab; it loads the user's contacts into the empty table. */
	private MainPersonalActivity myTab(WXBActivityGroup group) {
		((RadioButton) group.findViewById(R.id.personal_radio)).setChecked(true);
		// Uses the contact table filling up as the sign that the tab has finished its first load.
		waitFor(() -> !RelatedPersonDao.getInstance(app).getRelatedPersonList().isEmpty());
		return (MainPersonalActivity) group.getLocalActivityManager().getActivity("MainPersonalActivity");
	}

	/** The goods page (the test plays the page: it hands over the goods, then buy). */
	private ActivityController<CreateNewOrderActivity> buyFromGoodsPage(String goodsId) throws Exception {
		GoodsInfoActivity goods = open(new Intent(app, GoodsInfoActivity.class).putExtra("goodsId", goodsId));
		Object page = shadowOf((WebView) goods.findViewById(R.id.goods_detail_webview)).getJavascriptInterface("wxbandroid");
		call(page, "setProduct", backend("goods/getGoodsInfo.do?goodsId=" + goodsId).getJSONObject("goodsInfo").toString());
		call(page, "makePurchase");
		return Robolectric.buildActivity(CreateNewOrderActivity.class, nextIntent(goods)).setup();
	}

	/** The promotion page: its buy hands over the purchase details, the app fetches the goods. */
	private ActivityController<CreateNewOrderActivity> buyFromPromotionPage(int promotionId) throws Exception {
		// promotion stays null if no promotion has the id. Promotion 1 stands for goods 13 and any
		// other id for goods 21.
		JSONArray promotions = backend("promotion/getPromotionList.do").getJSONArray("BIZOBJ");
		Promotion promotion = null;
		for (int i = 0; i < promotions.length(); i++)
			if (promotions.getJSONObject(i).getInt("promotionId") == promotionId)
				promotion = new Promotion(promotions.getJSONObject(i));
		PromotionDetailActivity detail = open(new Intent(app, PromotionDetailActivity.class).putExtra("Promotion", promotion));
		Object page = shadowOf((WebView) detail.findViewById(R.id.promotion_detail_webview)).getJavascriptInterface("wxbandroid");
		String goodsId = promotionId == 1 ? "13" : "21";
		call(page, "makePurchase", "{\"goodsId\":\"" + goodsId + "\",\"minSupportVersion\":0}");
		// The app fetches the goods before starting the order screen, so the intent appears only
		// later.
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent toOrder = nextIntent(detail);
		assertEquals("from_promotion", toOrder.getAction());
		return Robolectric.buildActivity(CreateNewOrderActivity.class, toOrder).setup();
	}

	/** Fills the person form by hand: relationship picked (row of the picker), ID, contact data. */
	private static void typePerson(RelatedPersonOrderAddActivity form, int relationshipRow, String name, String id) {
		click(form, R.id.relationship_et);
		ListView relations = ShadowDialog.getLatestDialog().findViewById(R.id.relationship_listv);
		shadowOf(relations).performItemClick(relationshipRow);
		type(form, R.id.name_et, name);
		type(form, R.id.email_et, "someone@example.com");
		type(form, R.id.identity_id_et, id);
		type(form, R.id.cellphone_number_et, "13700000000");
		type(form, R.id.postcode_et, "100001");
		type(form, R.id.address_et, "北京市西城区示例街2号");
	}

	/** The order JSON the order screen sends for the goods, with cached insured (and beneficiary). */
	private JSONObject orderJson(String goodsId, int beneficiaryType) throws Exception {
		ActivityController<CreateNewOrderActivity> order = buyFromGoodsPage(goodsId);
		for (String action : beneficiaryType == 0 ? new String[] { "insured_add" } : new String[] { "insured_add", "beneficiary_add" }) {
			RelatedPersonOrderAddActivity form = open(new Intent(action).setClass(app, RelatedPersonOrderAddActivity.class));
			typePerson(form, 2, "王五", "110101198001010038");
			click(form, R.id.save_person_btn);
		}
		order.pause().resume();
		Method build = CreateNewOrderActivity.class.getDeclaredMethod("getOrderInfo"); // what submitOrder() sends
		build.setAccessible(true);
		return new JSONObject(new Gson().toJson(build.invoke(order.get())));
	}

	private OrderDetailActivity openOrder(String orderId) {
		OrderDetailActivity detail = open(new Intent(app, OrderDetailActivity.class).putExtra("orderId", orderId));
		// The order number is the last thing needed; its text shows that the detail has loaded.
		waitFor(() -> ((TextView) detail.findViewById(R.id.order_number_text)).length() > 0);
		return detail;
	}

	private static void assertStatuses(MainPersonalActivity my, int tab, int listId, String status) {
		click(my, tab);
		PullToRefreshListView list = my.findViewById(listId);
		ListView rows = list.getRefreshableView();
		// More than one child is needed because the last child is the load-more footer; without it
		// the loop would check no rows.
		waitFor(() -> count(list) > 0 && rows.getChildCount() > 1);
		for (int i = 0; i < rows.getChildCount() - 1; i++) // the last child is the load-more footer
			assertEquals(status, ((TextView) rows.getChildAt(i).findViewById(R.id.order_state_text)).getText());
	}

	/**
	 * Counts the receivers registered for the order refresh action, spelled as the app spells it.
	 */
	private int refreshReceivers() {
		return shadowOf((android.app.Application) app).getReceiversForIntent(new Intent("refresh_order_boradcast_receiver")).size();
	}

	/**
	 * A list without an adapter counts as empty. Footer views are not counted as orders.
	 */
	private static int count(PullToRefreshListView list) {
		ListView rows = list.getRefreshableView();
		return rows.getAdapter() == null ? 0 : rows.getCount() - rows.getFooterViewsCount();
	}

	private static String firstOrderId(PullToRefreshListView list) {
		return ((OrderInfo) list.getRefreshableView().getItemAtPosition(0)).getOrderId();
	}

	/**
	 * Selects the last row and lets the layout run. It then reports the scroll as idle, the state
	 * a user's scroll ends in, which is when the list checks for its end.
	 */
	private static void scrollToEnd(PullToRefreshListView list) {
		ListView rows = list.getRefreshableView();
		rows.setSelection(rows.getCount() - 1);
		runFor(100);
		list.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private String text(int id) {
		return app.getString(id);
	}


	/**
	 * Fetches directly from the same backend the app uses. A page that is not JSON fails the test
	 * here.
	 */
	private static JSONObject backend(String pathAndQuery) throws Exception {
		try (InputStream in = new URL("http://localhost:18080/wxb/" + pathAndQuery).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/**
	 * Calls the first declared method with this name and number of arguments. Parameter types are
	 * not checked, and a missing method fails the test.
	 */
	private static void call(Object bridge, String name, Object... args) throws Exception {
		for (Method m : bridge.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				m.invoke(bridge, args);
				return;
			}
		}
		throw new AssertionError("no " + name);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}
}
