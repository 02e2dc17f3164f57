package com.dalsator.client.wxb.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalsator.client.wxb.AppDriver;
import com.dalsator.client.wxb.R;
import com.dalsator.client.wxb.activity.MainPersonalActivity;
import com.dalsator.client.wxb.activity.ModifyPersonInfoActivity;
import com.dalsator.client.wxb.activity.RelatedPersonAddActivity;
import com.dalsator.client.wxb.activity.RelatedPersonInfoActivity;
import com.dalsator.client.wxb.activity.RelatedPersonListActivity;
import com.dalsator.client.wxb.activity.RelatedPersonOrderAddActivity;
import com.dalsator.client.wxb.activity.WXBActivityGroup;
import com.dalsator.client.wxb.custom.PullToRefreshListView;
import com.dalsator.client.wxb.dao.RelatedPersonDao;
import com.dalsator.client.wxb.db.WXBDataBaseHelper;
import com.dalsator.client.wxb.entity.PersonBean;
import com.dalsator.client.wxb.sharedpref.SharedPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Issue 12: the "my" tab's contacts, the related persons list, add, edit and delete a contact, pick a
 * saved one; the add form's checks and the local table.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonJobsTest {

	private Context app;

	@Before
	public void setUp() {
		AppDriver.startBackend();
		app = RuntimeEnvironment.getApplication();
		// a new install: nobody in the local table
		RelatedPersonDao.getInstance(app).clear();
		AppDriver.allowActivityGroups();
	}

	/** Job 1: the "my" tab fills the empty table from the backend, shows the count and leads to the list. */
	@Test
	public void myTabFetchesContactsIntoTheEmptyTable() {
		login("10001"); // the seeded account, three contacts
		MainPersonalActivity my = myTab();
		AppDriver.waitFor(() -> "3".equals(text(my, R.id.i_related_no_text)));
		assertEquals(3, RelatedPersonDao.getInstance(app).getRelatedPersonList().size());
		my.findViewById(R.id.i_related_add_btn).performClick();
		RelatedPersonInfoActivity list = AppDriver.follow(my, RelatedPersonInfoActivity.class);
		assertTrue(names(list).containsAll(Arrays.asList("张三", "李梅", "张小明")));
	}

	/** Job 2: the list comes from the table; pulling refreshes it from the backend; a tap opens the contact. */
	@Test
	public void relatedPersonsPullToRefreshAndOpenAContact() throws Exception {
		String userId = register();
		login(userId);
		addElsewhere(userId, "赵一", "110101198001010017");
		MainPersonalActivity my = myTab();
		AppDriver.waitFor(() -> "1".equals(text(my, R.id.i_related_no_text)));
		my.findViewById(R.id.i_related_add_btn).performClick();
		RelatedPersonInfoActivity list = AppDriver.follow(my, RelatedPersonInfoActivity.class);
		assertEquals(Arrays.asList("赵一"), names(list));

		addElsewhere(userId, "赵二", "110101198202020028"); // e.g. from another phone
		pullDown((PullToRefreshListView) list.findViewById(R.id.listview));
		AppDriver.waitFor(() -> names(list).size() == 2);
		assertEquals(2, RelatedPersonDao.getInstance(app).getRelatedPersonList().size());
		AppDriver.waitFor(() -> "2".equals(text(my, R.id.i_related_no_text))); // told by broadcast

		shadowOf(rows(list)).performItemClick(1);
		ModifyPersonInfoActivity person = AppDriver.follow(list, ModifyPersonInfoActivity.class);
		assertEquals("赵二", text(person, R.id.name_et));
		assertEquals("1982-02-02", text(person, R.id.birthday_et));
		assertFalse(person.findViewById(R.id.name_et).isEnabled());
	}

	/**
	 * Jobs 2-4 as the issue's "done when": a new user adds own info and two contacts (one with a
	 * malformed e-mail first), edits one, deletes one, restarts the app and finds the rest.
	 */
	@Test
	public void newUserAddsThreeEditsOneDeletesOneAndFindsTheRestAfterRestart() throws Exception {
		String userId = register();
		login(userId);
		MainPersonalActivity my = myTab();
		AppDriver.runFor(300);
		my.findViewById(R.id.i_related_add_btn).performClick();
		ActivityController<RelatedPersonInfoActivity> list = Robolectric.buildActivity(RelatedPersonInfoActivity.class,
				AppDriver.nextIntent(my)).setup();
		AppDriver.waitFor(() -> shown(list.get(), R.id.no_info_hint_layout));

		// own info: the relationship is self and not asked
		list.get().findViewById(R.id.fill_per_info_btn).performClick();
		RelatedPersonAddActivity add = open(list);
		assertFalse(shown(add, R.id.relationship_layout));
		fill(add, "王一", "wangyi@example.com", "110101198801020016", "13700000001");
		save(add, list);
		// a contact, the e-mail malformed at first
		list.get().findViewById(R.id.related_add_text).performClick();
		add = open(list);
		pickInDialog(add, R.id.relationship_et, 1); // 妻子
		fill(add, "李二", "lier.example.com", "110101199002030028", "13700000002");
		add.findViewById(R.id.related_save_text).performClick();
		assertEquals(app.getString(R.string.not_email), ShadowToast.getTextOfLatestToast());
		text(add, R.id.email_et, "lier@example.com");
		save(add, list);
		// a third, the birthday set on the date wheel
		list.get().findViewById(R.id.related_add_text).performClick();
		add = open(list);
		pickInDialog(add, R.id.relationship_et, 2); // 儿子
		fill(add, "王三", "wangsan@example.com", "110101201005060031", "13700000003");
		add.findViewById(R.id.birthday_et).performClick();
		View wheel = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		((NumberPicker) wheel.findViewById(R.id.day)).setValue(9);
		wheel.findViewById(R.id.birthday_ok_btn).performClick();
		assertEquals("2010-05-09", text(add, R.id.birthday_et));
		save(add, list);
		assertEquals(Arrays.asList("王一", "李二", "王三"), names(list.get()));

		// edit one: name, relationship, identity type and birthday
		ModifyPersonInfoActivity modify = tap(list, 1);
		modify.findViewById(R.id.modify_personinfo_right_text).performClick();
		text(modify, R.id.name_et, "李二妹");
		pickInDialog(modify, R.id.relationship_et, 3); // 女儿
		pickInDialog(modify, R.id.identity_type_et, 1); // 身份证
		modify.findViewById(R.id.birthday_et).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.birthday_ok_btn).performClick();
		ShadowToast.reset();
		modify.findViewById(R.id.modify_personinfo_right_text).performClick();
		AppDriver.waitForToast(app.getString(R.string.modify_success));
		back(list);
		PersonBean edited = RelatedPersonDao.getInstance(app).getRelatedPersonList().get(1);
		assertEquals("李二妹 22 19900203", edited.getName() + " " + edited.getRelationship() + " " + edited.getBirthday());
		// one's own entry cannot be deleted; another can
		modify = tap(list, 0);
		assertFalse(shown(modify, R.id.delete_person_btn));
		back(list);
		// only the e-mail edited: the birthday set on the wheel stays, not the ID number's
		modify = tap(list, 2);
		assertEquals("2010-05-09", text(modify, R.id.birthday_et));
		modify.findViewById(R.id.modify_personinfo_right_text).performClick();
		String stored = saveWithEmail(modify, list, "wang3@example.com", userId);
		assertTrue(stored, stored.contains("wang3@example.com") && stored.contains("\"birthday\":\"20100509\""));
		modify = tap(list, 2);
		modify.findViewById(R.id.delete_person_btn).performClick();
		AppDriver.waitForToast(app.getString(R.string.delete_success));
		back(list);
		assertEquals(Arrays.asList("王一", "李二妹"), names(list.get()));
		String backend = get("user/contacts/getContactsList.do?userId=" + userId);
		assertTrue(backend, backend.contains("李二妹") && !backend.contains("王三"));

		// restart: a new process finds the database file the last one left
		WXBDataBaseHelper.getInstance(app).closeDatabase();
		RelatedPersonDao.relatedPersonDao = null;
		MainPersonalActivity again = myTab();
		assertEquals("2", text(again, R.id.i_related_no_text));
		again.findViewById(R.id.i_related_add_btn).performClick();
		RelatedPersonInfoActivity found = AppDriver.follow(again, RelatedPersonInfoActivity.class);
		assertEquals(Arrays.asList("王一", "李二妹"), names(found));
	}

	/** Job 5: the order form imports a saved contact; the tapped one comes back. */
	@Test
	public void pickASavedContactForTheOrder() {
		ActivityController<RelatedPersonOrderAddActivity> order = importOnOrderForm("insured_add");
		RelatedPersonListActivity pick = open(order);
		ListView rows = (ListView) pick.findViewById(R.id.related_person_listv);
		View row = rows.getChildAt(0), name = row.findViewById(R.id.related_person_name_text),
				number = row.findViewById(R.id.related_person_mobile_text);
		assertTrue(name.getRight() <= number.getLeft()); // the name left, the number at the row's right end
		assertEquals(row.getWidth() - row.getPaddingRight(), number.getRight() + ((ViewGroup.MarginLayoutParams) number.getLayoutParams()).rightMargin);
		shadowOf(rows).performItemClick(2);
		pick.findViewById(R.id.related_import_text).performClick();
		assertTrue(pick.isFinishing());
		assertEquals(1, shadowOf(pick).getResultCode());
		Intent picked = shadowOf(pick).getResultIntent();
		assertEquals("张小明", ((PersonBean) picked.getExtras().get("personBean")).getName());
		shadowOf(order.get()).receiveResult(shadowOf(order.get()).getNextStartedActivityForResult().intent, 1, picked);
		back(order);
		assertEquals("张小明", text(order.get(), R.id.name_et));
	}

	/**
	 * Job 4: an edited contact keeps the gender and birthday picked over its ID number's, also when the
	 * screen turns; a passport, whose number gives no birthday, saves.
	 */
	@Test
	public void editKeepsThePickedGenderAndBirthdayAndSavesAPassport() throws Exception {
		String userId = register();
		login(userId);
		ActivityController<RelatedPersonInfoActivity> list = Robolectric.buildActivity(RelatedPersonInfoActivity.class).setup();
		AppDriver.waitFor(() -> shown(list.get(), R.id.no_info_hint_layout));
		list.get().findViewById(R.id.fill_per_info_btn).performClick();
		RelatedPersonAddActivity add = open(list);
		fill(add, "刘一", "liuyi@example.com", "110101198801020016", "13700000011"); // the number says male, born 2 January
		add.findViewById(R.id.sex_female_btn).performClick();
		add.findViewById(R.id.birthday_et).performClick();
		View wheel = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		((NumberPicker) wheel.findViewById(R.id.day)).setValue(9);
		wheel.findViewById(R.id.birthday_ok_btn).performClick();
		save(add, list);
		// only the e-mail edited
		ModifyPersonInfoActivity modify = tap(list, 0);
		modify.findViewById(R.id.modify_personinfo_right_text).performClick();
		String stored = saveWithEmail(modify, list, "liu1@example.com", userId);
		assertTrue(stored, stored.contains("liu1@example.com") && stored.contains("\"gender\":1"));
		// again, the phone turned while the contact shows
		shadowOf(rows(list.get())).performItemClick(0);
		list.pause();
		ActivityController<ModifyPersonInfoActivity> turned = Robolectric.buildActivity(ModifyPersonInfoActivity.class,
				AppDriver.nextIntent(list.get())).setup().recreate();
		modify = turned.get();
		assertEquals("1988-01-09", text(modify, R.id.birthday_et));
		modify.findViewById(R.id.modify_personinfo_right_text).performClick();
		stored = saveWithEmail(modify, list, "liu2@example.com", userId);
		assertTrue(stored, stored.contains("liu2@example.com") && stored.contains("\"gender\":1") && stored.contains("\"birthday\":\"19880109\""));
		// a passport: the birthday is picked on the wheel
		modify = tap(list, 0);
		modify.findViewById(R.id.modify_personinfo_right_text).performClick();
		pickInDialog(modify, R.id.identity_type_et, 3); // 护照
		text(modify, R.id.identity_id_et, "E12345678");
		modify.findViewById(R.id.birthday_et).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.birthday_ok_btn).performClick();
		ShadowToast.reset();
		modify.findViewById(R.id.modify_personinfo_right_text).performClick();
		AppDriver.waitForToast(app.getString(R.string.modify_success));
		back(list);
		stored = get("user/contacts/getContactsList.do?userId=" + userId);
		assertTrue(stored, stored.contains("\"identityType\":3") && stored.contains("E12345678") && stored.contains("\"birthday\":\"19880109\""));
	}

	/** Job 2: a refresh the backend refuses (an account it does not know) ends, keeping the rows; the next one works. */
	@Test
	public void refusedRefreshEndsAndTheNextOneWorks() throws Exception {
		String userId = register();
		login(userId);
		addElsewhere(userId, "赵一", "110101198001010017");
		ActivityController<RelatedPersonInfoActivity> screen = Robolectric.buildActivity(RelatedPersonInfoActivity.class).setup();
		RelatedPersonInfoActivity list = screen.get();
		AppDriver.waitFor(() -> names(list).size() == 1);
		View spinner = list.findViewById(R.id.pull_to_refresh_header_progressbar);
		login("99999999"); // signed in as an account the backend does not know
		screen.pause();
		back(screen);
		pullDown((PullToRefreshListView) list.findViewById(R.id.listview));
		AppDriver.waitFor(() -> !spinner.isShown());
		assertEquals(Arrays.asList("赵一"), names(list));
		login(userId);
		addElsewhere(userId, "赵二", "110101198202020028");
		screen.pause();
		back(screen);
		pullDown((PullToRefreshListView) list.findViewById(R.id.listview));
		AppDriver.waitFor(() -> names(list).size() == 2);
	}

	/** Job 5: edits made after importing a contact survive leaving the order form for a moment. */
	@Test
	public void importedContactsEditsSurviveAPause() {
		ActivityController<RelatedPersonOrderAddActivity> order = importOnOrderForm("beneficiary_add");
		RelatedPersonListActivity pick = open(order);
		shadowOf((ListView) pick.findViewById(R.id.related_person_listv)).performItemClick(1);
		pick.findViewById(R.id.related_import_text).performClick();
		shadowOf(order.get()).receiveResult(shadowOf(order.get()).getNextStartedActivityForResult().intent, 1, shadowOf(pick).getResultIntent());
		back(order);
		assertEquals("李梅", text(order.get(), R.id.name_et));
		pickInDialog(order.get(), R.id.relationship_et, 1); // 丈夫
		text(order.get(), R.id.email_et, "li.mei@example.com");
		order.pause().stop(); // e.g. a call comes in
		order.restart().start();
		back(order);
		assertEquals("丈夫", text(order.get(), R.id.relationship_et));
		assertEquals("li.mei@example.com", text(order.get(), R.id.email_et));
	}

	/** The add form's checks, in the code's order, each with its message; the ID number fills birthday and gender. */
	@Test
	public void addFormChecksAndIdNumber() {
		RelatedPersonAddActivity add = Robolectric.buildActivity(RelatedPersonAddActivity.class,
				new Intent(app, RelatedPersonAddActivity.class).setAction("RelatedPerson")).setup().get();
		expect(add, R.string.relationship_not_select);
		pickInDialog(add, R.id.relationship_et, 0);
		assertEquals("丈夫", text(add, R.id.relationship_et));
		expect(add, R.string.cannot_empty_name);
		text(add, R.id.name_et, "周五");
		expect(add, R.string.cannot_empty_email);
		text(add, R.id.email_et, "zhou@");
		expect(add, R.string.not_email);
		text(add, R.id.email_et, "zhou@example.com");
		expect(add, R.string.cannot_empty_identityID);
		text(add, R.id.identity_id_et, "11010119900230002X"); // 30 February
		assertEquals("", text(add, R.id.birthday_et));
		expect(add, R.string.identityID_error);
		text(add, R.id.identity_id_et, "11010119900203002X");
		assertEquals("1990-02-03", text(add, R.id.birthday_et));
		Button male = (Button) add.findViewById(R.id.sex_male_btn), female = (Button) add.findViewById(R.id.sex_female_btn);
		assertEquals(app.getResources().getColor(R.color.white), female.getCurrentTextColor());
		assertEquals(app.getResources().getColor(R.color.title_color), male.getCurrentTextColor());
		expect(add, R.string.cannot_empty_cellphoneNumber);
		text(add, R.id.cellphone_number_et, "1370000000");
		expect(add, R.string.not_mobilephone);
		text(add, R.id.cellphone_number_et, "13700000005");
		expect(add, R.string.cannot_empty_postcode);
		text(add, R.id.postcode_et, "10001");
		expect(add, R.string.not_postcode);
		text(add, R.id.postcode_et, "100010");
		expect(add, R.string.cannot_empty_address);
		male.performClick();
		assertEquals(app.getResources().getColor(R.color.white), male.getCurrentTextColor());
	}

	/** The local table: add (replacing by personId), update and delete, kept on disk. */
	@Test
	public void localTableAddUpdateDelete() {
		RelatedPersonDao dao = RelatedPersonDao.getInstance(app);
		dao.bulkInsert(Arrays.asList(person(1, "甲"), person(2, "乙")));
		dao.insert(person(2, "乙乙")); // the same personId again replaces the row
		dao.insert(person(3, "丙"));
		PersonBean changed = person(1, "甲甲");
		changed.setRelationship(31);
		dao.updateRelatedPerson(changed);
		dao.deleteRelatedPerson("3");
		WXBDataBaseHelper.getInstance(app).closeDatabase();
		List<PersonBean> rows = dao.getRelatedPersonList();
		assertEquals(2, rows.size());
		assertEquals("甲甲 31", rows.get(0).getName() + " " + rows.get(0).getRelationship());
		assertEquals("乙乙", rows.get(1).getName());
		assertNull(dao.getRelatedPerson("3"));
	}

	// ------------------------------------------------------------------ the user's steps

	private static PersonBean person(long personId, String name) {
		PersonBean p = new PersonBean();
		p.setPersonId(personId);
		p.setUserId("10001");
		p.setName(name);
		p.setBirthday("19900101");
		return p;
	}

	private void expect(RelatedPersonAddActivity add, int message) {
		ShadowToast.reset();
		add.findViewById(R.id.related_save_text).performClick();
		assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
	}

	private static void fill(Activity add, String name, String email, String id, String mobile) {
		text(add, R.id.name_et, name);
		text(add, R.id.email_et, email);
		text(add, R.id.identity_id_et, id);
		text(add, R.id.cellphone_number_et, mobile);
		text(add, R.id.postcode_et, "100010");
		text(add, R.id.address_et, "北京市东城区示例街" + mobile.substring(9) + "号");
	}

	private void save(RelatedPersonAddActivity add, ActivityController<?> list) {
		ShadowToast.reset();
		add.findViewById(R.id.related_save_text).performClick();
		AppDriver.waitForToast(app.getString(R.string.add_related_person_success));
		assertTrue(add.isFinishing());
		back(list);
	}

	private static void pickInDialog(Activity form, int field, int row) {
		form.findViewById(field).performClick();
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.relationship_listv)).performItemClick(row);
	}

	private static ModifyPersonInfoActivity tap(ActivityController<RelatedPersonInfoActivity> list, int row) {
		shadowOf(rows(list.get())).performItemClick(row);
		return open(list);
	}

	private static ListView rows(RelatedPersonInfoActivity list) {
		return ((PullToRefreshListView) list.findViewById(R.id.listview)).getRefreshableView();
	}

	private static List<String> names(RelatedPersonInfoActivity list) {
		ListView rows = rows(list);
		String[] names = new String[rows.getAdapter().getCount() - rows.getFooterViewsCount()];
		for (int i = 0; i < names.length; i++)
			names[i] = ((PersonBean) rows.getAdapter().getItem(i)).getName();
		return Arrays.asList(names);
	}

	private static void pullDown(View view) {
		AppDriver.runFor(200);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		for (int y = 40; y <= 600; y += 20)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the header rolls back, then the listener runs
	}


	/** Saves the edit screen with this e-mail and goes back to the list; returns the backend's contacts. */
	private String saveWithEmail(ModifyPersonInfoActivity modify, ActivityController<RelatedPersonInfoActivity> list, String email, String userId) throws Exception {
		text(modify, R.id.email_et, email);
		ShadowToast.reset();
		modify.findViewById(R.id.modify_personinfo_right_text).performClick();
		AppDriver.waitForToast(app.getString(R.string.modify_success));
		back(list);
		return get("user/contacts/getContactsList.do?userId=" + userId);
	}

	private static void text(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Starts the app's main tabs and taps "my". */
	private static MainPersonalActivity myTab() {
		WXBActivityGroup group = Robolectric.buildActivity(WXBActivityGroup.class).setup().get();
		((RadioButton) group.findViewById(R.id.personal_radio)).setChecked(true);
		return (MainPersonalActivity) group.getLocalActivityManager().getActivity("MainPersonalActivity");
	}

	/** Starts the screen the one below asked for, which pauses meanwhile, as Android does. */
	@SuppressWarnings("unchecked")
	/** Logs in the user with three saved contacts, opens the order person form and taps its import. */
	private ActivityController<RelatedPersonOrderAddActivity> importOnOrderForm(String action) {
		login("10001");
		AppDriver.waitFor(() -> "3".equals(text(myTab(), R.id.i_related_no_text)));
		ActivityController<RelatedPersonOrderAddActivity> order = Robolectric.buildActivity(RelatedPersonOrderAddActivity.class,
				new Intent(app, RelatedPersonOrderAddActivity.class).setAction(action)).setup();
		order.get().findViewById(R.id.related_import_text).performClick();
		return order;
	}

	private static <T extends Activity> T open(ActivityController<?> below) {
		below.pause();
		return (T) AppDriver.open(AppDriver.nextIntent(below.get()));
	}

	private static void back(ActivityController<?> below) {
		below.resume();
		AppDriver.runFor(100);
	}

	// ------------------------------------------------------------------ account and backend

	private void login(String userId) {
		SharedPref pref = SharedPref.getInstance("sharedpref", app);
		pref.putSharePrefString("userId", userId);
		pref.putSharePrefInteger("isRandomPassword", 0);
	}

	/** A new account through the backend's three phases, the SMS code read as its owner would. */
	private static String register() throws Exception {
		String phone = "137" + String.format("%08d", System.nanoTime() / 1000 % 100000000);
		PrintStream out = System.out;
		ByteArrayOutputStream sms = new ByteArrayOutputStream();
		System.setOut(new PrintStream(sms, true, "UTF-8"));
		try {
			get("user/register.do?phase=1&phoneNumber=" + phone);
		} finally {
			System.setOut(out);
		}
		Matcher code = Pattern.compile("SMS to " + phone + "\\D*(\\d{6})").matcher(sms.toString("UTF-8"));
		assertTrue(code.find());
		String auth = "&phoneNumber=" + phone + "&authCode=" + code.group(1);
		String token = field(get("user/register.do?phase=2" + auth), "token");
		return field(get("user/register.do?phase=3" + auth + "&token=" + token + "&password=0123456789abcdef"), "userId");
	}

	/** A contact added to the account on the backend by some other client. */
	private static void addElsewhere(String userId, String name, String id) throws Exception {
		get("user/contacts/addContacts.do?userId=" + userId + "&relationship=99&identityType=1&name="
				+ URLEncoder.encode(name, "UTF-8") + "&identityID=" + id + "&birthday=" + id.substring(6, 14));
	}

	private static String field(String json, String key) {
		Matcher m = Pattern.compile("\"" + key + "\":\"?([^\",}]*)").matcher(json);
		assertTrue(json, m.find());
		return m.group(1);
	}

	private static String get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.BackendServer.BASE_URL + path).openConnection();
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
