/*
 * Exercises the app's tab host, home screen, goods list and the goods, promotion and section pages
 * under Robolectric, and checks each screen against answers read straight from the backend at
 * Configuration.HTTP_HOST. Each test starts from openGroup, which waits until the home list has
 * rows. It then clicks views, drags touch events or invokes a page's bridge methods by reflection,
 * and follows the intents each screen starts. Expected data comes from backend and goodsPage,
 * which pull the BIZOBJ array out of the JSON reply, so assertions compare the app with whatever
 * the backend serves rather than with fixed values.
 */
package com.dalsator.client.wxb.jobs;

import static com.dalsator.client.wxb.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.androidquery.callback.AbstractAjaxCallback;
import com.dalsator.client.wxb.R;
import com.dalsator.client.wxb.activity.*;
import com.dalsator.client.wxb.custom.PullToRefreshListView;
import com.dalsator.client.wxb.custom.PullToRefreshScrollView;
import com.dalsator.client.wxb.dao.RelatedPersonDao;
import com.dalsator.client.wxb.entity.GoodsInfo;
import com.dalsator.client.wxb.entity.Promotion;
import com.dalsator.client.wxb.entity.Section;
import com.dalsator.client.wxb.sharedpref.SharedPref;
import com.dalsator.client.wxb.utils.Configuration;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Issue 9: the main tabs, the home page, the goods list and the goods, promotion and section pages,
 * sharing; from the tab host on, against the backend replacement. The pages' parts are played by
 * calling their "wxbandroid" bridge with the data of the page the activity loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeGoodsJobsTest {

	@Before
	public void setUp() {
		startBackend();
		allowActivityGroups();
		// Empties the related-person store before each test, so the purchase tests' wait for a
		// non-empty list after login only passes once the login has filled it again.
		RelatedPersonDao.getInstance(RuntimeEnvironment.getApplication()).clear();
	}

	// ------------------------------------------------------------------ tabs and home

	@Test
	public void tabsShowTheirScreensAndMyAsksForTheLoginThenComesBack() {
		WXBActivityGroup group = openGroup();
		assertShown(group, "MainChoiceness2Activity");
		group.findViewById(R.id.goods_all_radio).performClick();
		assertShown(group, "MainPkActivity");
		group.findViewById(R.id.more_radio).performClick();
		assertShown(group, "MoreActivity");

		// Without a login, the personal tab shows the login-first toast and starts a login intent
		// with action from_group, while the group stays on the more tab.
		group.findViewById(R.id.personal_radio).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		Intent toLogin = nextIntent(group);
		assertEquals("from_group", toLogin.getAction());
		assertShown(group, "MoreActivity");
		// logIn hands the login screen's result code back to the group as the answer to toLogin,
		// and that result is what switches the group to the personal tab.
		logIn(open(toLogin), group, toLogin);
		assertShown(group, "MainPersonalActivity");
	}

	@Test
	public void homeShowsThePromotionAndSectionsRefreshedByPullAndExtendedBy15() throws Exception {
		WXBActivityGroup group = openGroup();
		Activity home = home(group);
		ListView sections = home.findViewById(R.id.cur_period_recommend_listv);
		assertEquals(15, sections.getAdapter().getCount());
		// A child count equal to the adapter count means the list lays out every row inside the
		// outer scroll view instead of recycling a visible window.
		assertEquals("every row is laid out in the scroll view", 15, sections.getChildCount());

		// userId=-1 is the query for a user who is not logged in; the first promotion is the one
		// that both the image and the flash-sale text are expected to open.
		String firstPromotion = backend("promotion/getPromotionList.do?userId=-1").getJSONObject(0).getString("promotionId");
		home.findViewById(R.id.promotion_imgv).performClick();
		assertEquals(firstPromotion, promotionOf(follow(home, PromotionDetailActivity.class)).getPromotionId());
		home.findViewById(R.id.flash_sale_text).performClick();
		assertEquals(firstPromotion, promotionOf(follow(home, PromotionDetailActivity.class)).getPromotionId());

		PullToRefreshScrollView pull = home.findViewById(R.id.pull_refresh_scrollview);
		ScrollView scroll = home.findViewById(R.id.scrollview);
		// pageSize=100 fetches every section at once to learn the total; with a first page of 15,
		// the bound leaves exactly one more page, so one pull-up reaches total and a second finds
		// nothing.
		int total = backend("section/getSectionList.do?userId=-1&publishedTime=0&pageSize=100").length();
		assertTrue(total > 15 && total <= 30);
		scroll.scrollTo(0, 100000);
		// Scrolled to the bottom, a finger moving up from y 600 to 100 is a pull-up, which loads
		// the next page.
		drag(pull, 600, 100);
		waitFor(() -> sections.getAdapter().getCount() == total);
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < total; i++)
			ids.add(((Section) sections.getAdapter().getItem(i)).getSectionId());
		assertEquals("the next page follows the first without repeats", total, ids.stream().distinct().count());
		scroll.scrollTo(0, 100000);
		drag(pull, 600, 100);
		waitFor(() -> "没有更多专题了".equals(ShadowToast.getTextOfLatestToast()));

		scroll.scrollTo(0, 0);
		// At the top, a finger moving down from y 100 to 600 is a pull-down refresh, which brings
		// the list back to its first 15 rows.
		drag(pull, 100, 600);
		waitFor(() -> sections.getAdapter().getCount() == 15);
		sections.performItemClick(sections.getChildAt(2), 2, 2);
		// ids was recorded before the refresh, so this also checks that the refreshed first page
		// keeps the same order.
		assertEquals(ids.get(2), sectionOf(follow(home, SectionDetailActivity.class)).getSectionId());
	}

	@Test
	public void aPullUpWhileTheRefreshIsOnItsWayKeepsTheFirstPageOnceAndThenFollowsIt() throws Exception {
		Activity home = home(openGroup());
		ListView sections = home.findViewById(R.id.cur_period_recommend_listv);
		PullToRefreshScrollView pull = home.findViewById(R.id.pull_refresh_scrollview);
		ScrollView scroll = home.findViewById(R.id.scrollview);
		runFor(500);
		drag(pull, 10, 350); // refresh; before its answer lands, a pull up
		scroll.scrollTo(0, 100000);
		drag(pull, 350, 10);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		runFor(500);
		// After the refresh and the pull-up have both settled, only the first page of 15 is shown,
		// not the first page plus an appended second one.
		assertEquals(15, sections.getAdapter().getCount());

		int total = backend("section/getSectionList.do?userId=-1&publishedTime=0&pageSize=100").length();
		scroll.scrollTo(0, 100000);
		drag(pull, 350, 10);
		// A pull-up made once nothing is pending appends the next page, and the distinct count
		// proves no row came twice.
		waitFor(() -> sections.getAdapter().getCount() == total);
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < total; i++)
			ids.add(((Section) sections.getAdapter().getItem(i)).getSectionId());
		assertEquals(total, ids.stream().distinct().count());
	}

	@Test
	public void homeShowsItsCacheWhenTheBackendIsAway() {
		// This first group opens with the working client, so the home screen gets data to keep as
		// its cache.
		home(openGroup());
		// android-query keeps its HTTP client in a static field; it is saved here and restored in
		// the finally block, so later tests in the same process do not inherit the unreachable
		// one.
		Object client = ReflectionHelpers.getStaticField(AbstractAjaxCallback.class, "client");
		DefaultHttpClient away = new DefaultHttpClient();
		// Routing every request through a proxy at localhost port 9 makes the second group's
		// requests fail to connect.
		away.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("localhost", 9));
		ReflectionHelpers.setStaticField(AbstractAjaxCallback.class, "client", away);
		try {
			WXBActivityGroup group = open(new Intent(RuntimeEnvironment.getApplication(), WXBActivityGroup.class));
			Activity home = group.getLocalActivityManager().getActivity("MainChoiceness2Activity");
			waitFor(() -> "网络连接失败，请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
			// Despite the failure toast, the second home screen still lists 15 sections and shows
			// the promotion image, which can only come from what the first load stored.
			assertEquals(15, ((ListView) home.findViewById(R.id.cur_period_recommend_listv)).getAdapter().getCount());
			assertEquals(View.VISIBLE, home.findViewById(R.id.promotion_imgv).getVisibility());
			home.findViewById(R.id.flash_sale_text).performClick();
			assertNotNull(promotionOf(follow(home, PromotionDetailActivity.class)).getPromotionId());
		} finally {
			ReflectionHelpers.setStaticField(AbstractAjaxCallback.class, "client", client);
		}
	}

	// ------------------------------------------------------------------ goods list

	@Test
	public void homeShortcutsOpenTheGoodsOfTheirCategoryTenAtATime() throws Exception {
		Activity home = home(openGroup());
		home.findViewById(R.id.all_products_text).performClick();
		Intent toAll = nextIntent(home);
		assertEquals("action_all", toAll.getAction());
		GoodsAllActivity all = open(toAll);
		waitFor(() -> shown(all).size() > 0);
		// offsets 0, 10, 20 … while the backend has more, then nothing more
		List<String> expected = ids(goodsPage("0", 0, -1, 0));
		assertEquals(expected, shown(all));
		// Each non-empty page is appended and the list is scrolled to its end once more; for 25
		// goods, offsets 0, 10 and 20 give 10, 10 and 5, offset 30 is empty, and the loop ends.
		for (int offset = 10; goodsPage("0", 0, -1, offset).length() > 0; offset += 10) {
			expected.addAll(ids(goodsPage("0", 0, -1, offset)));
			scrollToEnd(all);
			int size = expected.size();
			waitFor(() -> shown(all).size() == size);
			assertEquals(expected, shown(all));
		}
		// More than 20 ids means at least three pages, so the loop ran at least twice.
		assertTrue(expected.size() > 20);
		// Clearing the toast first keeps an earlier toast from satisfying the no-more wait.
		ShadowToast.reset();
		scrollToEnd(all);
		waitFor(() -> "没有更多产品了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(expected, shown(all));
		// Position 12 lies on the second page, so the click checks rows added by loading more.
		listOf(all).performItemClick(null, 12, 12);
		assertEquals(expected.get(12), follow(all, GoodsInfoActivity.class).getIntent().getStringExtra("goodsId"));

		// The travel and accident shortcuts are paired by index with their intent action and the
		// category id their first page is fetched with.
		int[] shortcuts = { R.id.travel_insurance_text, R.id.accident_insurance_text };
		String[][] wanted = { { "action_travel", "2" }, { "action_accident", "1" } };
		for (int i = 0; i < shortcuts.length; i++) {
			home.findViewById(shortcuts[i]).performClick();
			Intent intent = nextIntent(home);
			assertEquals(wanted[i][0], intent.getAction());
			GoodsAllActivity goods = open(intent);
			List<String> first = ids(goodsPage(wanted[i][1], 0, -1, 0));
			waitFor(() -> shown(goods).equals(first));
		}
	}

	@Test
	public void categoryAndPricePopupsFilterTheListAndAnEmptyResultSaysSo() throws Exception {
		Activity home = home(openGroup());
		home.findViewById(R.id.travel_insurance_text).performClick();
		GoodsAllActivity goods = follow(home, GoodsAllActivity.class);
		waitFor(() -> shown(goods).size() > 0);

		goods.findViewById(R.id.sift_insurance_type_layout).performClick();
		View popup = latestPopup();
		ListView parents = popup.findViewById(R.id.insurance_parent_listview);
		ListView children = popup.findViewById(R.id.insurance_child_listview);
		assertEquals(2, parents.getAdapter().getCount());
		click(parents, 0); // 意外险 and its children
		// Tapping the first parent fills the child list with its nine categories.
		assertEquals(9, children.getAdapter().getCount());
		click(parents, 1); // 旅行险
		click(children, 0); // 境外旅游, id 13
		List<String> abroad = ids(goodsPage("13", 0, -1, 0));
		waitFor(() -> shown(goods).equals(abroad));
		assertEquals("境外旅游", text(goods, R.id.insur_type_text));

		goods.findViewById(R.id.sift_insurance_price_layout).performClick();
		click(latestPopup().findViewById(R.id.insurance_price_listview), 1); // 50以下
		// The "50以下" row is expected to query minPrice 0 and maxPrice 5000, so prices travel in
		// hundredths; the size check proves the filter drops some goods.
		List<String> cheap = ids(goodsPage("13", 0, 5000, 0));
		assertTrue(cheap.size() < abroad.size());
		waitFor(() -> shown(goods).equals(cheap));
		assertEquals("50以下", text(goods, R.id.insur_price_text));

		goods.findViewById(R.id.sift_insurance_price_layout).performClick();
		click(latestPopup().findViewById(R.id.insurance_price_listview), 3); // 100-300: none
		// Asserting the backend result is empty first makes the empty list a test of the app, not
		// of the data.
		assertEquals(0, goodsPage("13", 10000, 30000, 0).length());
		waitFor(() -> shown(goods).isEmpty());
		// Even an empty list answers a scroll to its end with the no-more toast.
		ShadowToast.reset();
		scrollToEnd(goods);
		waitFor(() -> "没有更多产品了".equals(ShadowToast.getTextOfLatestToast()));
	}

	// ------------------------------------------------------------------ goods detail

	@Test
	public void goodsPageShowsTheNoticeAndBuysAfterTheLogin() throws Exception {
		Activity home = home(openGroup());
		home.findViewById(R.id.accident_insurance_text).performClick();
		GoodsAllActivity goods = follow(home, GoodsAllActivity.class);
		waitFor(() -> shown(goods).size() > 1);
		listOf(goods).performItemClick(null, 1, 1);
		Intent toInfo = nextIntent(goods);
		assertEquals(shown(goods).get(1), toInfo.getStringExtra("goodsId"));
		// A controller rather than open is used so the test can later pause and resume the goods
		// page.
		ActivityController<GoodsInfoActivity> controller = Robolectric.buildActivity(GoodsInfoActivity.class, toInfo).setup();
		GoodsInfoActivity info = controller.get();
		WebView web = info.findViewById(R.id.goods_detail_webview);
		// The goods JSON is cut from the HTML of the URL the WebView loaded, then handed to
		// setProduct, as the page's own script would hand it to the app.
		String goodsJson = pagePart(web, "var goods = (\\{.*\\});");
		js(web, "setProduct", goodsJson);

		js(web, "showNotice");
		Activity notice = follow(info, NoticeLinkActivity.class);
		// The notice screen loads the noticeLink of the goods JSON, and that page is fetched to
		// check its content.
		assertEquals(new JSONObject(goodsJson).getString("noticeLink"), loaded(notice, R.id.notice_link_webview));
		assertTrue(page(loaded(notice, R.id.notice_link_webview)).contains("投保须知"));

		js(web, "makePurchase");
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		Intent toLogin = nextIntent(info);
		assertEquals("from_goods_info", toLogin.getAction());
		logIn(open(toLogin), info, toLogin);
		// Once the login has finished, the related persons are reloaded into the store; the test
		// waits for that before buying again.
		waitFor(() -> RelatedPersonDao.getInstance(info).getRelatedPersonList().size() > 0);
		controller.pause().resume(); // back on the goods page: it loads again
		// The goods page loads again on resume, so the product is handed over once more before
		// makePurchase.
		js(web, "setProduct", goodsJson);
		js(web, "makePurchase");
		Intent toOrder = nextIntent(info);
		assertEquals(CreateNewOrderActivity.class.getName(), toOrder.getComponent().getClassName());
		// The order screen receives the goods as productJson, and its goodsId must match the one
		// the page handed over.
		assertEquals(new JSONObject(goodsJson).getString("goodsId"), new JSONObject(toOrder.getStringExtra("productJson")).getString("goodsId"));
	}

	@Test
	public void buyGoesToThePurchaseLinkTheDownloadPageTheContactsOrTheOrder() throws Exception {
		// Writing userId and isRandomPassword straight into shared preferences puts the app in a
		// logged-in state without the login screen.
		SharedPref pref = SharedPref.getInstance("sharedpref", RuntimeEnvironment.getApplication());
		pref.putSharePrefString("userId", "10001");
		pref.putSharePrefInteger("isRandomPassword", 0);
		String first = goodsPage("0", 0, -1, 0).getJSONObject(0).getString("goodsId");
		// With the related-person store emptied in setUp, buying the first goods of the all-goods
		// list leads to RelatedPersonInfoActivity.
		assertEquals(RelatedPersonInfoActivity.class.getName(), nextIntent(buy(first)).getComponent().getClassName());

		// Goods 25 leads to a purchase link screen showing HTTP_HOST plus purchase/25.html; goods
		// 27 leads to the download page on the HTTPS host.
		String link = loaded(follow(buy("25"), PurchaseLinkActivity.class), R.id.purchase_link_webview);
		assertEquals(Configuration.HTTP_HOST + "purchase/25.html", link);
		assertTrue(page(link).contains("商旅出行保障"));

		String download = loaded(follow(buy("27"), DownloadAppActivity.class), R.id.current_version_webview);
		assertTrue(download, download.startsWith(Configuration.HTTPS_HOST + "more/download.do"));
		assertTrue(page(download).contains("下载微保"));
	}

	@Test
	public void eachShareScreenSharesToThePlatformTapped() throws Exception {
		WXBActivityGroup group = openGroup();
		Activity home = home(group);
		home.findViewById(R.id.all_products_text).performClick();
		GoodsAllActivity goods = follow(home, GoodsAllActivity.class);
		waitFor(() -> shown(goods).size() > 0);
		listOf(goods).performItemClick(null, 0, 0);
		Activity info = follow(goods, GoodsInfoActivity.class);
		WebView web = info.findViewById(R.id.goods_detail_webview);
		js(web, "setProduct", pagePart(web, "var goods = (\\{.*\\});"));
		home.findViewById(R.id.promotion_imgv).performClick();
		Activity promotion = follow(home, PromotionDetailActivity.class);
		ListView sections = home.findViewById(R.id.cur_period_recommend_listv);
		sections.performItemClick(sections.getChildAt(0), 0, 0);
		Activity section = follow(home, SectionDetailActivity.class);

		// platforms matches the grid's labels by index, and shareViews matches screens by index,
		// giving 3 times 3 share taps.
		String[] platforms = { "Wechat", "WechatMoments", "SinaWeibo" };
		int[] shareViews = { R.id.goods_info_share_text, R.id.share_text, R.id.header_right_text };
		Activity[] screens = { info, promotion, section };
		for (int s = 0; s < screens.length; s++)
			for (int p = 0; p < platforms.length; p++) {
				// Clearing the log before each tap lets the assertion count only this share's
				// ShareSDK lines.
				ShadowLog.clear();
				screens[s].findViewById(shareViews[s]).performClick();
				View grid = latestPopup().findViewById(R.id.share_pop_gridview);
				PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				assertEquals("微信\n朋友圈\n微博\n", texts(grid));
				click((AdapterView<?>) grid, p);
				// A tap on a platform has to dismiss the share popup.
				assertFalse(popup.isShowing());
				List<ShadowLog.LogItem> shared = ShadowLog.getLogsForTag("ShareSDK");
				// Exactly one ShareSDK log line is written per tap, and its text names the
				// platform tapped.
				assertEquals(screens[s].getClass().getSimpleName(), 1, shared.size());
				assertTrue(shared.get(0).msg, shared.get(0).msg.startsWith("share to " + platforms[p] + ":"));
				waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
				// Resetting the toast stops the next iteration's success wait from matching this
				// one.
				ShadowToast.reset();
			}
	}

	// ------------------------------------------------------------------ promotion and section

	@Test
	public void promotionPageOpensItsGoodsAndBuysItAfterTheLogin() throws Exception {
		Activity home = home(openGroup());
		home.findViewById(R.id.flash_sale_text).performClick();
		Intent toPromotion = nextIntent(home);
		ActivityController<PromotionDetailActivity> controller = Robolectric.buildActivity(PromotionDetailActivity.class, toPromotion).setup();
		PromotionDetailActivity promotion = controller.get();
		WebView web = promotion.findViewById(R.id.promotion_detail_webview);
		String purchase = pagePart(web, "var purchaseDetail = (\\{.*\\});");
		// The goods id is cut from a showGoodsInfo('…') call in the page and must agree with the
		// goodsId of the page's purchaseDetail JSON.
		String goodsId = pagePart(web, "showGoodsInfo\\('([^']+)'\\)");
		assertEquals(new JSONObject(purchase).getString("goodsId"), goodsId);
		js(web, "showGoodsInfo", goodsId);
		assertEquals(goodsId, follow(promotion, GoodsInfoActivity.class).getIntent().getStringExtra("goodsId"));

		js(web, "makePurchase", purchase);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		Intent toLogin = nextIntent(promotion);
		// Unlike the goods page, the promotion page asks for the login with action
		// from_promotion_detail.
		assertEquals("from_promotion_detail", toLogin.getAction());
		logIn(open(toLogin), promotion, toLogin);
		waitFor(() -> RelatedPersonDao.getInstance(promotion).getRelatedPersonList().size() > 0);
		controller.pause().resume();
		js(web, "makePurchase", purchase);
		// The order screen is not started at once here, so the test waits until an intent is
		// queued before reading it.
		waitFor(() -> shadowOf(promotion).peekNextStartedActivity() != null);
		Intent toOrder = nextIntent(promotion);
		assertEquals(CreateNewOrderActivity.class.getName(), toOrder.getComponent().getClassName());
		// The order intent carries action from_promotion, and its productJson has the purchase
		// detail's goodsId.
		assertEquals("from_promotion", toOrder.getAction());
		JSONObject product = new JSONObject(toOrder.getStringExtra("productJson"));
		assertEquals(new JSONObject(purchase).getString("goodsId"), product.getString("goodsId"));
	}

	@Test
	public void sectionPageOpensTheGoodsTapped() throws Exception {
		Activity home = home(openGroup());
		ListView sections = home.findViewById(R.id.cur_period_recommend_listv);
		sections.performItemClick(sections.getChildAt(1), 1, 1);
		SectionDetailActivity section = follow(home, SectionDetailActivity.class);
		WebView web = section.findViewById(R.id.section_detail_webview);
		// The section page's URL carries sid= with the id of the row tapped.
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("sid=" + ((Section) sections.getAdapter().getItem(1)).getSectionId()));
		String goodsId = pagePart(web, "showGoodsInfo\\('([^']+)'\\)");
		js(web, "showGoodsInfo", goodsId);
		assertEquals(goodsId, follow(section, GoodsInfoActivity.class).getIntent().getStringExtra("goodsId"));
	}

	// ------------------------------------------------------------------ helpers

	private static WXBActivityGroup openGroup() {
		// Waiting until the home list has rows makes every test start with the first page of
		// sections in place.
		WXBActivityGroup group = open(new Intent(RuntimeEnvironment.getApplication(), WXBActivityGroup.class));
		waitFor(() -> ((ListView) home(group).findViewById(R.id.cur_period_recommend_listv)).getAdapter().getCount() > 0);
		return group;
	}

	private static Activity home(WXBActivityGroup group) {
		// Tab screens are looked up in the group's LocalActivityManager under their key, here
		// MainChoiceness2Activity.
		return group.getLocalActivityManager().getActivity("MainChoiceness2Activity");
	}

	/** The tab's screen is the one in main_view. */
	private static void assertShown(WXBActivityGroup group, String key) {
		Activity tab = group.getLocalActivityManager().getActivity(key);
		assertNotNull(key, tab);
		android.view.ViewGroup main = group.findViewById(R.id.main_view);
		// main_view must hold exactly one child, and it must be that tab's decor view, so only
		// that tab is on screen.
		assertEquals(1, main.getChildCount());
		assertSame(tab.getWindow().getDecorView(), main.getChildAt(0));
	}

	/** Logs the seeded user in on the login screen the caller opened, then hands the result back. */
	private static void logIn(Activity login, Activity caller, Intent request) {
		((EditText) login.findViewById(R.id.login_name_et)).setText("13800000000");
		((EditText) login.findViewById(R.id.login_password_et)).setText("test1234");
		// The seeded phone number and password are typed before the tap.
		login.findViewById(R.id.login_btn).performClick();
		// The login screen finishing is the sign that the login answer arrived.
		waitFor(login::isFinishing);
		// Robolectric does not deliver results between activities the test opened itself, so the
		// login's result code is passed to the caller by hand, with no data.
		shadowOf(caller).receiveResult(request, shadowOf(login).getResultCode(), null);
	}

	private static Promotion promotionOf(Activity activity) {
		// The extra keys differ in case, "Promotion" here and "section" below, and each must match
		// what the opening screen puts.
		return (Promotion) activity.getIntent().getSerializableExtra("Promotion");
	}

	private static Section sectionOf(Activity activity) {
		return (Section) activity.getIntent().getSerializableExtra("section");
	}

	private static ListView listOf(GoodsAllActivity goods) {
		// The goods list sits inside a pull-to-refresh wrapper, and the rows live in its inner
		// ListView.
		return ((PullToRefreshListView) goods.findViewById(R.id.listview)).getRefreshableView();
	}

	/** The goods ids the list shows. */
	private static List<String> shown(GoodsAllActivity goods) {
		ListView list = listOf(goods);
		List<String> ids = new ArrayList<String>();
		// Subtracting the footer count leaves the data rows only; reading from position 0 holds
		// only while the list has no header rows.
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
			ids.add(((GoodsInfo) list.getAdapter().getItem(i)).getGoodsId());
		return ids;
	}

	/** As a user's scroll that stops at the end of the list. */
	private static void scrollToEnd(GoodsAllActivity goods) {
		ListView list = listOf(goods);
		// Selects the last data row; Math.max keeps the position at zero for an empty list, e.g. 0
		// goods and 1 footer give 0 - 1 - 1 = -2, raised to 0.
		list.setSelection(Math.max(0, list.getAdapter().getCount() - 1 - list.getFooterViewsCount()));
		// Waits until the adapter's last row, footer included, is on screen.
		waitFor(() -> list.getLastVisiblePosition() == list.getAdapter().getCount() - 1);
		((PullToRefreshListView) goods.findViewById(R.id.listview)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static View latestPopup() {
		waitFor(() -> true);
		// The content view of the most recent popup window the application showed.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static void click(AdapterView<?> list, int position) {
		// getChildAt takes a child index, which equals the adapter position only while the list
		// shows its first row at the top.
		list.performItemClick(list.getChildAt(position), position, position);
		waitFor(() -> true);
	}


	private static void drag(View view, int fromY, int toY) {
		long t = SystemClock.uptimeMillis();
		// Moves go in 20-pixel steps toward toY, so the distance must be a multiple of 20 for y to
		// reach toY + step and end the loop.
		int step = toY > fromY ? 20 : -20;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		// For 600 to 100, moves are sent at 580, 560 … 100 and the loop stops at 80; equal ends
		// send no move at all.
		for (int y = fromY + step; y != toY + step; y += step)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		// Every event shares the same time and x of 100, so only y changes along the drag.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	/** Calls the page's bridge object as the page's script would. */
	private static void js(WebView web, String method, String... args) throws Exception {
		// The activity registers its bridge object on the WebView under the name "wxbandroid".
		Object bridge = shadowOf(web).getJavascriptInterface("wxbandroid");
		Class<?>[] types = new Class<?>[args.length];
		java.util.Arrays.fill(types, String.class);
		// Looks up a declared method with one String parameter per argument, e.g. js(web,
		// "setProduct", json) finds setProduct(String).
		java.lang.reflect.Method m = bridge.getClass().getDeclaredMethod(method, types);
		// Only methods carrying @JavascriptInterface can be reached from a page's script, so the
		// test refuses to call any other.
		assertTrue(method + " is not open to pages", m.isAnnotationPresent(android.webkit.JavascriptInterface.class));
		m.setAccessible(true);
		// The cast spreads the strings as separate arguments instead of passing the array as one.
		m.invoke(bridge, (Object[]) args);
	}

	/** Opens the goods' page, which hands its goods to the app, and taps buy. */
	private static GoodsInfoActivity buy(String goodsId) throws Exception {
		// A goods page is opened directly with the goodsId extra, without going through the list.
		GoodsInfoActivity info = open(new Intent(RuntimeEnvironment.getApplication(), GoodsInfoActivity.class).putExtra("goodsId", goodsId));
		WebView web = info.findViewById(R.id.goods_detail_webview);
		js(web, "setProduct", pagePart(web, "var goods = (\\{.*\\});"));
		js(web, "makePurchase");
		return info;
	}

	private static String loaded(Activity activity, int webViewId) {
		// Robolectric's WebView shadow records the URLs it was asked to load without running their
		// scripts, so tests read the last one here.
		return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
	}

	/** What the page that the WebView loaded hands to the app (the first group of the pattern). */
	private static String pagePart(WebView web, String pattern) throws Exception {
		// Fetches the page behind the WebView's last URL and takes the first match; the assertion
		// fails when the page lacks the pattern.
		Matcher m = Pattern.compile(pattern).matcher(page(shadowOf(web).getLastLoadedUrl()));
		assertTrue(pattern, m.find());
		return m.group(1);
	}

	private static String page(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// The page body is read whole and decoded as UTF-8.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static JSONArray backend(String pathAndQuery) throws Exception {
		// Replies wrap their data in a JSON object whose BIZOBJ key holds the array; a reply
		// without it throws.
		return new JSONObject(page(Configuration.HTTP_HOST + pathAndQuery)).getJSONArray("BIZOBJ");
	}

	private static JSONArray goodsPage(String categoryId, int min, int max, int offset) throws Exception {
		// pageIndex carries an item offset (0, 10, 20 …), not a page number, with ten goods per
		// page and an empty userId.
		return backend("goods/getGoodsList.do?userId=&categoryId=" + categoryId + "&minPrice=" + min + "&maxPrice=" + max
				+ "&pageIndex=" + offset + "&pageSize=10");
	}

	private static List<String> ids(JSONArray goods) throws Exception {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < goods.length(); i++)
			ids.add(goods.getJSONObject(i).getString("goodsId"));
		return ids;
	}

}
