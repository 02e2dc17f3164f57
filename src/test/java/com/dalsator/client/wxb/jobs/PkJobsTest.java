/*
 * Drives the PK tab end to end under Robolectric, with screens chained through the intents the app
 * itself fires. Each test builds the tab or the goods list, taps through to the comparison screen,
 * then checks texts, row backgrounds and cache entries. The open helper takes the intent the
 * screen below last asked for, checks its target class, pauses that screen and builds the next
 * one. The left and right picks are shared with the app through ACache under leftGoodsInfo and
 * rightGoodsInfo. The tests read those entries directly to confirm what a tap stored.
 */
package com.dalsator.client.wxb.jobs;

import static com.dalsator.client.wxb.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsator.client.wxb.AppDriver;
import com.dalsator.client.wxb.R;
import com.dalsator.client.wxb.activity.MainGoodsAllActivity;
import com.dalsator.client.wxb.activity.MainPkActivity;
import com.dalsator.client.wxb.activity.PkResultActivity;
import com.dalsator.client.wxb.activity.WhatIsPkPlatformActivity;
import com.dalsator.client.wxb.custom.PullToRefreshListView;
import com.dalsator.client.wxb.entity.GoodsInfo;
import com.dalsator.client.wxb.utils.ACache;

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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Issue 10: the PK tab, the side-by-side comparison with its coverage split, and the vote. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PkJobsTest {

	/**
	 * The application-wide cache the screens keep picks, pages and filters in; tests read it to
	 * confirm what a tap stored.
	 */
	private ACache cache;
	/**
	 * Controller of the tab built by the latest pkTab call; open and the manual resume calls reach
	 * the tab through it, so it is null until pkTab or example runs.
	 */
	private ActivityController<MainPkActivity> tab;

	@Before
	public void setUp() {
		AppDriver.startBackend();
		cache = ACache.get(RuntimeEnvironment.getApplication());
		// Clearing these keys gives every test empty left and right slots, no cached goods page
		// and no category or price filter; without it a pick from an earlier test would fill a
		// slot or the list would come back filtered.
		for (String key : new String[] { "leftGoodsInfo", "rightGoodsInfo", "goodsAllJsonArray", "categoryId",
				"categoryName", "priceName", "minPrice", "maxPrice" })
			cache.remove(key);
	}

	@Test
	public void pkTabShowsExamplesAndOpensTheTappedPairAndWhatIsPk() throws Exception {
		MainPkActivity pk = pkTab();
		ListView examples = pk.findViewById(R.id.pk_example_listv);
		// The examples load asynchronously, so the test waits for all three rows before reading or
		// tapping them.
		AppDriver.waitFor(() -> examples.getCount() == 3);
		assertTrue(AppDriver.texts(examples).contains("出境游：境外综合 vs 东南亚保障"));

		// Tapping the second example (position 1) must make the tab ask for the comparison screen,
		// which open then builds from that intent.
		examples.performItemClick(examples.getChildAt(1), 1, 1);
		ActivityController<PkResultActivity> result = open(tab, PkResultActivity.class);
		assertEquals("境外旅行综合保障", text(result.get(), R.id.pk_title_text_left));
		assertEquals("东南亚旅行保障", text(result.get(), R.id.pk_title_text_right));
		// PKResult "2": the right goods won
		assertEquals(View.VISIBLE, result.get().findViewById(R.id.pk_superior_imgv_right).getVisibility());
		assertEquals(View.GONE, result.get().findViewById(R.id.pk_superior_imgv_left).getVisibility());
		result.get().findViewById(R.id.header_back_imgbtn).performClick();
		// Back finishes the comparison, but the paused tab is not brought back by itself here, so
		// the test resumes it before tapping on it again.
		tab.resume();

		pk.findViewById(R.id.know_more_text).performClick();
		WebView page = open(tab, WhatIsPkPlatformActivity.class).get().findViewById(R.id.pk_platform_webview);
		// Only the start of the URL is fixed; the query after the question mark is left unchecked.
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://localhost:18080/wxb/pk/pkDescription.html?"));
	}

	@Test
	public void pkTabSlotsArePickedFromTheFilteredGoodsListThenCompared() throws Exception {
		MainPkActivity pk = pkTab();
		// both slots empty: no comparison
		pk.findViewById(R.id.pk_imgbtn).performClick();
		// With neither slot filled the PK button only shows a toast and asks for no screen.
		assertEquals("请选择保险", ShadowToast.getTextOfLatestToast());
		assertNull(AppDriver.nextIntent(pk));

		pk.findViewById(R.id.pk_left_imgv).performClick();
		MainGoodsAllActivity goods = open(tab, MainGoodsAllActivity.class).get();
		ListView list = goodsList(goods);
		// The unfiltered first page holds ten goods.
		waitFor(() -> count(list) == 10);
		// price filter 100-300 yuan
		goods.findViewById(R.id.sift_insurance_price_layout).performClick();
		// The price choices sit in a popup window, reached through the application shadow's latest
		// popup rather than the activity's views.
		ListView prices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.insurance_price_listview);
		// Position 3 is the 100-300 yuan choice; prices are held in fen, so the five goods left
		// must lie between 10000 and 30000.
		prices.performItemClick(null, 3, 3);
		waitFor(() -> count(list) == 5);
		for (int i = 0; i < 5; i++)
			assertTrue(goodsAt(list, i).getOriginalPrice() >= 10000 && goodsAt(list, i).getOriginalPrice() <= 30000);
		// A pick from the list stores that goods as the left one and finishes the list screen, as
		// the isFinishing check confirms.
		pickPk(list, 3);
		GoodsInfo left = goodsAt(list, 3);
		assertTrue(goods.isFinishing());
		tab.resume();
		assertEquals(left.getTitle(), text(pk, R.id.pk_left_text));

		// the right slot: the list and its filter come back from the cache
		pk.findViewById(R.id.pk_right_imgv).performClick();
		// No wait is needed for the right slot: the five filtered goods and the 100-300 label are
		// already restored from the cache when the list screen is built.
		goods = open(tab, MainGoodsAllActivity.class).get();
		ListView again = goodsList(goods);
		assertEquals(5, count(again));
		assertEquals("100-300", text(goods, R.id.insur_price_text));
		pickPk(again, 4);
		GoodsInfo right = goodsAt(again, 4);
		tab.resume();
		assertEquals(right.getTitle(), text(pk, R.id.pk_right_text));
		// Gives the tab a second of run time after the second pick before the PK button is
		// pressed.
		AppDriver.runFor(1000);

		pk.findViewById(R.id.pk_imgbtn).performClick();
		PkResultActivity result = open(tab, PkResultActivity.class).get();
		assertEquals(left.getTitle(), text(result, R.id.pk_title_text_left));
		assertEquals(right.getTitle(), text(result, R.id.pk_title_text_right));
	}

	@Test
	public void goodsListPagesByTenAlsoAfterComingBack() throws Exception {
		pkTab().findViewById(R.id.goods_all_text).performClick();
		ActivityController<MainGoodsAllActivity> goods = open(tab, MainGoodsAllActivity.class);
		ListView list = goodsList(goods.get());
		waitFor(() -> count(list) == 10);
		// away to a goods detail and back: the first page comes from the cache
		list.performItemClick(null, 0, 0);
		// Tapping the first row asks for its detail with goodsId "1"; the list screen stays, and
		// pause then resume replays leaving it and coming back.
		assertEquals("1", AppDriver.nextIntent(goods.get()).getStringExtra("goodsId"));
		goods.pause().resume();
		scrollToEnd(goods.get());
		// Scrolling to the last row and reporting an idle scroll state makes the list fetch its
		// second page, growing it from 10 to 20 goods.
		waitFor(() -> count(list) == 20);
		// Ids 1 to 20 in order show the second page follows the cached first one with no gap and
		// no repeat.
		for (int i = 0; i < 20; i++)
			assertEquals(String.valueOf(i + 1), goodsAt(list, i).getGoodsId());
	}

	@Test
	public void comparisonSplitsCoveragesIntoLeftOnlyRightOnlyAndShared() throws Exception {
		// The coverage lists sit two levels below a scrolling container; scrolling it down 2000 px
		// brings the lower part of the screen into place before its texts are collected.
		PkResultActivity result = example(0).get();
		((View) result.findViewById(R.id.insurance_kind_layout).getParent().getParent()).scrollTo(0, 2000);
		String shown = AppDriver.texts(result.getWindow().getDecorView());
		// 综合意外保障A计划 against 上班族意外险
		assertTrue(shown, shown.contains("¥58.00\n价格\n¥66.00"));
		// Each comparison row reads as left value, label and right value, one per line.
		assertTrue(shown, shown.contains("18周岁-65周岁\n投保年龄\n18周岁-60周岁"));
		// every row is laid out inside the scroll view, not just the first
		assertEquals(2, ((ListView) result.findViewById(R.id.pk_same_commoncoverages_listv)).getChildCount());
		// Shared coverages carry both amounts; a left-only row shows - on the right and a
		// right-only row shows - on the left.
		assertEquals("20万\n意外身故/伤残\n15万\n2万\n意外医疗\n1万\n", rows(result, R.id.pk_same_commoncoverages_listv));
		assertEquals("100元/天\n住院津贴\n-\n", rows(result, R.id.pk_left_commoncoverages_listv));
		assertEquals("-\n猝死\n5万\n", rows(result, R.id.pk_right_commoncoverages_listv));
	}

	@Test
	public void closingASideAndPickingAnotherGoodsComparesTheNewPair() throws Exception {
		ActivityController<PkResultActivity> pair = example(1);
		PkResultActivity result = pair.get();
		// both travel goods last 7 days: the period row is "the same"
		assertEquals(white(result), background(result, R.id.insurance_period_layout));
		// Closing the right side also removes its cache entry, as the next line checks.
		result.findViewById(R.id.pk_close_imgv_right).performClick();
		assertNull(cache.getAsObject("rightGoodsInfo"));
		// With one goods left, its coverages fill the shared list as amount and name only, two
		// texts per row, and the right-only list is empty.
		assertEquals("30万\n境外医疗\n50万\n紧急救援\n", rows(result, R.id.pk_same_commoncoverages_listv));
		assertEquals("", rows(result, R.id.pk_right_commoncoverages_listv));

		result.findViewById(R.id.pk_add_imgb_right).performClick();
		// The add button opens the goods list from the comparison screen itself, so open is given
		// pair rather than tab.
		MainGoodsAllActivity goods = open(pair, MainGoodsAllActivity.class).get();
		ListView list = goodsList(goods);
		waitFor(() -> count(list) == 10);
		pickPk(list, 1); // 交通出行意外险, one year
		assertTrue(goods.isFinishing());
		// Once resumed and given a second, the comparison shows the new right goods alongside the
		// old left one.
		pair.resume();
		AppDriver.runFor(1000);
		assertEquals("交通出行意外险", text(result, R.id.pk_title_text_right));
		assertEquals("1年", text(result, R.id.insurance_period_right_text));
		// One year against seven days makes the period row lose its white background, the mark of
		// rows that differ.
		assertTrue(background(result, R.id.insurance_period_layout) != white(result));
		// Only death/disability is shared (10万 on each side); the travel goods' medical and rescue
		// cover move to the left-only list and the new goods' transport cover to the right-only
		// list.
		assertEquals("10万\n意外身故/伤残\n10万\n", rows(result, R.id.pk_same_commoncoverages_listv));
		assertEquals("30万\n境外医疗\n-\n50万\n紧急救援\n-\n", rows(result, R.id.pk_left_commoncoverages_listv));
		assertEquals("-\n交通工具意外\n50万\n", rows(result, R.id.pk_right_commoncoverages_listv));
	}

	@Test
	public void oneSideClosedThenTheScreenTurnedShowsTheOtherGoodsAlone() throws Exception {
		ActivityController<PkResultActivity> pair = example(1);
		pair.get().findViewById(R.id.pk_close_imgv_right).performClick();
		// turning the screen starts it again with only the left goods cached
		PkResultActivity result = pair.recreate().get();
		assertEquals("境外旅行综合保障", text(result, R.id.pk_title_text_left));
		// The empty right side's kind column is INVISIBLE, keeping its space, while
		// hide_operate_text is GONE.
		assertEquals(View.INVISIBLE, result.findViewById(R.id.insurance_kind_layout_right).getVisibility());
		assertEquals(View.GONE, result.findViewById(R.id.hide_operate_text).getVisibility());
		// Against an empty side the period row counts as differing, so its background is not
		// white.
		assertTrue(background(result, R.id.insurance_period_layout) != white(result));
	}

	@Test
	public void goodsListPkDialogAddsThePickToTheEmptySideAndStartsTheComparison() throws Exception {
		pkTab().findViewById(R.id.goods_all_text).performClick();
		ActivityController<MainGoodsAllActivity> goods = open(tab, MainGoodsAllActivity.class);
		ListView list = goodsList(goods.get());
		waitFor(() -> count(list) == 10);
		// With both slots empty, the first row's PK button opens a dialog titled 选择保险, whose OK
		// stores goods 1 as the left pick.
		pickPk(list, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("选择保险", text(dialog, R.id.dialog_title_text));
		dialog.findViewById(R.id.modify_pk_ok_btn).performClick();
		assertEquals("1", ((GoodsInfo) cache.getAsObject("leftGoodsInfo")).getGoodsId());

		// With the left slot filled, the next pick's dialog offers to start PK instead, and its OK
		// sends the list straight to the comparison.
		pickPk(list, 2);
		dialog = ShadowDialog.getLatestDialog();
		assertEquals("开始pk", text(dialog, R.id.dialog_title_text));
		dialog.findViewById(R.id.modify_pk_ok_btn).performClick();
		PkResultActivity result = open(goods, PkResultActivity.class).get();
		assertEquals("综合意外保障A计划", text(result, R.id.pk_title_text_left));
		assertEquals("少儿意外保障计划", text(result, R.id.pk_title_text_right));

		// the left side closed in the comparison, back in the list: the next pick fills it
		result.findViewById(R.id.pk_close_imgv_left).performClick();
		// Finishing the comparison and resuming the list by hand returns to the list with only the
		// right pick kept.
		result.finish();
		goods.resume();
		pickPk(list, 4);
		dialog = ShadowDialog.getLatestDialog();
		assertEquals("开始pk", text(dialog, R.id.dialog_title_text));
		// The dialog names the new pick on the left, showing it went into the slot the close
		// emptied.
		assertEquals("私家车驾乘意外险", text(dialog, R.id.pk_selected_text_left));
		dialog.findViewById(R.id.modify_pk_ok_btn).performClick();
		result = open(goods, PkResultActivity.class).get();
		assertEquals("私家车驾乘意外险", text(result, R.id.pk_title_text_left));
		assertEquals("少儿意外保障计划", text(result, R.id.pk_title_text_right));

		// both sides set: the replace dialog, left after its first OK by the back key
		result.finish();
		// Both slots are now set, so any further pick gets the replace dialog.
		goods.resume();
		pickPk(list, 5);
		dialog = ShadowDialog.getLatestDialog();
		assertEquals("选择替换", text(dialog, R.id.dialog_title_text));
		// After the first OK the dialog is left with the back key, never reaching its second OK.
		dialog.findViewById(R.id.modify_pk_ok_btn).performClick();
		dialog.onBackPressed();
		// the next replace dialog starts at its replace press again
		pickPk(list, 6);
		dialog = ShadowDialog.getLatestDialog();
		assertEquals("选择替换", text(dialog, R.id.dialog_title_text));
		// In a fresh replace dialog the first OK asks for no screen but already stores row 6,
		// goods 7, on the left; only the second OK starts the comparison.
		dialog.findViewById(R.id.modify_pk_ok_btn).performClick();
		assertNull(AppDriver.nextIntent(goods.get()));
		assertEquals("7", ((GoodsInfo) cache.getAsObject("leftGoodsInfo")).getGoodsId());
		dialog.findViewById(R.id.modify_pk_ok_btn).performClick();
		result = open(goods, PkResultActivity.class).get();
		assertEquals("高额意外医疗计划", text(result, R.id.pk_title_text_left));
		assertEquals("少儿意外保障计划", text(result, R.id.pk_title_text_right));
	}

	@Test
	public void votingSendsBothGoodsShown() throws Exception {
		PkResultActivity result = example(2).get();
		// System.out is swapped for a UTF-8 buffer so the printed vote request can be read; the
		// finally block puts the old stream back even if the wait fails.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream was = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			result.findViewById(R.id.evaluation_layout_right).performClick();
			// Waits until a line with PK vote has been printed, so the click's request has gone
			// out.
			AppDriver.waitFor(() -> out.toString().contains("PK vote"));
		} finally {
			System.setOut(was);
		}
		String vote = out.toString();
		// Example 2 pairs goods 2 with goods 12; voting for the right side sends -1 for the left
		// and 1 for the right.
		assertTrue(vote, vote.contains("\"leftGoodsId\":\"2\",\"rightGoodsId\":\"12\""));
		assertTrue(vote, vote.contains("\"leftGoodsEvaluation\":\"-1\",\"rightGoodsEvaluation\":\"1\""));
		// After the vote the left side no longer takes clicks.
		assertTrue(!result.findViewById(R.id.evaluation_layout_left).isClickable());
	}

	// ------------------------------------------------------------------ the user's steps

	/**
	 * The PK tab, started with the intent WXBActivityGroup starts it with. The group itself is left
	 * out: under Robolectric its LocalActivityManager neither resumes the tab nor hands on its intents.
	 */
	private MainPkActivity pkTab() {
		// The intent carries the action_group action; setup then takes the tab through create,
		// start and resume.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainPkActivity.class).setAction("action_group");
		tab = Robolectric.buildActivity(MainPkActivity.class, intent).setup();
		return tab.get();
	}

	/** Opens the PK tab's example at the position and follows it to the comparison. */
	private ActivityController<PkResultActivity> example(int position) {
		MainPkActivity pk = pkTab();
		ListView examples = pk.findViewById(R.id.pk_example_listv);
		AppDriver.waitFor(() -> examples.getCount() == 3);
		// The three example rows are all laid out from the top, so the child index equals the
		// position.
		examples.performItemClick(examples.getChildAt(position), position, position);
		return open(tab, PkResultActivity.class);
	}


	/** Starts the screen last asked for (from the screen below or its tab) and pauses the one below. */
	private static <T extends Activity> ActivityController<T> open(ActivityController<?> below, Class<T> type) {
		// The intent the screen below asked to start; asserting its class catches a tap that led
		// somewhere else.
		Intent intent = AppDriver.nextIntent(below.get());
		assertNotNull(intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Pausing the screen below matches a real switch, so its onResume runs again when a test
		// resumes it.
		below.pause();
		return Robolectric.buildActivity(type, intent).setup();
	}

	private static ListView goodsList(MainGoodsAllActivity goods) {
		// The rows, loading footer and any headers live in the ListView that PullToRefreshListView
		// wraps.
		return ((PullToRefreshListView) goods.findViewById(R.id.listview)).getRefreshableView();
	}

	/** The goods rows, without the list's loading footer. */
	private static int count(ListView list) {
		// Headers are subtracted as well; ten goods plus one footer give 11 - 0 - 1 = 10.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static GoodsInfo goodsAt(ListView list, int position) {
		return (GoodsInfo) list.getAdapter().getItem(position);
	}

	/** Taps the PK button of the row at the position. */
	private static void pickPk(ListView list, int position) {
		scrollTo(list, position);
		// getChildAt counts only laid-out children, so the adapter position is offset by the first
		// visible position.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		row.findViewById(R.id.goods_pk_btn).performClick();
		// Idling the main looper for 100 ms lets work the click posted, such as a finish, a dialog
		// or an intent, run before the caller checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static void scrollToEnd(MainGoodsAllActivity goods) {
		PullToRefreshListView pull = goods.findViewById(R.id.listview);
		ListView list = pull.getRefreshableView();
		scrollTo(list, list.getCount() - 1);
		// Telling the pull list that scrolling went idle at the last row is what prompts it to
		// load the next page.
		pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Scrolls the row at the position to the top, as a frame of the screen would lay it out. */
	private static void scrollTo(ListView list, int position) {
		// setSelection alone only requests a layout; measuring and laying out at the list's
		// current size runs that pass now, so the chosen row becomes a child.
		list.setSelection(position);
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
	}

	/** The texts of the rows a coverage list shows. */
	private static String rows(Activity activity, int id) {
		ListView list = activity.findViewById(id);
		StringBuilder out = new StringBuilder();
		// Each row's view is built fresh from the adapter instead of taken from the list, so rows
		// outside the laid-out area are read too.
		for (int i = 0; i < list.getCount(); i++)
			out.append(AppDriver.texts(list.getAdapter().getView(i, null, list)));
		return out.toString();
	}

	private static int background(Activity activity, int id) {
		// The cast requires the view's background to be a plain colour.
		return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
	}

	private static int white(Activity activity) {
		// The one-argument getColor resolves the colour without a theme, matching what the layouts
		// set.
		return activity.getResources().getColor(R.color.white);
	}


	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
