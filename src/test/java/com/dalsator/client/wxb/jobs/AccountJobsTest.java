/*
 * Drives the account flows against the backend run in this JVM: splash routing, login and its
 * failure messages, three-phase registration, forgotten and changed passwords, logout, and leaving
 * the personal tab. Screens are opened from the intents each one starts and followed with
 * AppDriver, and each request is awaited through the toast or state change it leads to. Everything
 * printed to standard output after backend() is copied into LOG, and sms reads the verification
 * codes and random passwords from it. Login state is checked in the "sharedpref" preferences under
 * userId and isRandomPassword. The registered and api helpers reach the backend by URL to set up
 * or confirm accounts without the screens.
 */
package com.dalsator.client.wxb.jobs;

import static com.dalsator.client.wxb.AppDriver.follow;
import static com.dalsator.client.wxb.AppDriver.nextIntent;
import static com.dalsator.client.wxb.AppDriver.open;
import static com.dalsator.client.wxb.AppDriver.waitFor;
import static com.dalsator.client.wxb.AppDriver.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.callback.AbstractAjaxCallback;
import com.dalsator.client.wxb.AppDriver;
import com.dalsator.client.wxb.R;
import com.dalsator.client.wxb.activity.AccountSafeActivity;
import com.dalsator.client.wxb.activity.CreateNewPswActivity;
import com.dalsator.client.wxb.activity.GetBackPwdActivity;
import com.dalsator.client.wxb.activity.GuideActivity;
import com.dalsator.client.wxb.activity.InitActivity;
import com.dalsator.client.wxb.activity.LoginActivity;
import com.dalsator.client.wxb.activity.MainMoreActivity;
import com.dalsator.client.wxb.activity.MainPersonalActivity;
import com.dalsator.client.wxb.activity.ModifyPswActivity;
import com.dalsator.client.wxb.activity.RegisterPhoneVerActivity;
import com.dalsator.client.wxb.activity.RegisterPswActivity;
import com.dalsator.client.wxb.activity.TermsPolicyActivity;
import com.dalsator.client.wxb.activity.WXBActivityGroup;
import com.dalsator.client.wxb.dao.RelatedPersonDao;
import com.dalsator.client.wxb.entity.PersonBean;
import com.dalsator.client.wxb.sharedpref.FirstInSharedPref;
import com.dalsator.client.wxb.sharedpref.SharedPref;
import com.dalsator.client.wxb.utils.EncryptionUnit;

import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Issue 8: start, log in, register, forgotten password, password change and log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/** What this JVM prints, the backend's log (its SMS texts) among it. */
	private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();

	/**
	 * Runs once per class, before the backend starts. It replaces System.out with a stream that
	 * copies every byte into LOG and still writes it to the old stream, so the backend's output
	 * can be searched while still showing. LOG is locked for each write and for each read in
	 * logText, because printing and reading can happen on different threads.
	 */
	@BeforeClass
	public static void backend() {
		final PrintStream out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				synchronized (LOG) {
					LOG.write(b);
				}
				out.write(b);
			}
		}, true));
		AppDriver.startBackend();
	}

	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPref pref = SharedPref.getInstance("sharedpref", app);

	// ------------------------------------------------------------------ start

	@Test
	public void startRoutesByFirstRunAndStoredLogin() {
		// With no stored flags, the splash goes to the guide. With the first-run flag cleared it
		// goes to login. A stored userId still leads to login while isRandomPassword is 1, and
		// only a userId together with isRandomPassword 0 reaches the main tabs.
		assertEquals(GuideActivity.class.getName(), splashGoesTo());
		FirstInSharedPref.getInstance("sharedpref_isfirst", app).putSharePrefBoolean("is_first_in", false);
		assertEquals(LoginActivity.class.getName(), splashGoesTo());
		pref.putSharePrefString("userId", "10001");
		pref.putSharePrefInteger("isRandomPassword", 1);
		assertEquals(LoginActivity.class.getName(), splashGoesTo());
		pref.putSharePrefInteger("isRandomPassword", 0);
		assertEquals(WXBActivityGroup.class.getName(), splashGoesTo());
	}

	private String splashGoesTo() {
		Activity splash = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// 1700 ms of real looper time lets the splash delay pass; by then the splash must have
		// started its next screen and finished.
		AppDriver.runFor(1700);
		assertTrue(splash.isFinishing());
		return nextIntent(splash).getComponent().getClassName();
	}

	@Test
	public void backDuringTheSplashLeavesTheApp() {
		Activity splash = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// Back pressed before the delay ends finishes the splash, and no screen is started even
		// after the delay has passed.
		splash.onBackPressed();
		assertTrue(splash.isFinishing());
		AppDriver.runFor(1700);
		assertEquals(null, nextIntent(splash));
	}

	@Test
	public void guidePagesLeadToLoginAndAreShownOnce() {
		Activity splash = open(new Intent(app, InitActivity.class));
		AppDriver.runFor(1700);
		GuideActivity guide = follow(splash, GuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		// Pages to the last guide page without animation. It then clicks any child that has a
		// click listener, which the test expects to open login.
		for (int page = 1; page < pager.getAdapter().getCount(); page++)
			pager.setCurrentItem(page, false);
		AppDriver.runFor(100);
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).hasOnClickListeners())
				pager.getChildAt(i).performClick();
		follow(guide, LoginActivity.class);
		// A second start skips the guide, which shows that the guide stored the first-run flag.
		assertEquals(LoginActivity.class.getName(), splashGoesTo());
	}

	// ------------------------------------------------------------------ log in

	@Test
	public void loginGoesToMainTabsOrBackToTheAskingScreen() {
		LoginActivity login = login(new Intent(app, LoginActivity.class), "13800000000", "test1234");
		// waitFor keeps running the looper until the login request has answered and the screen has
		// finished. The stored userId and the isRandomPassword value of 0 come from that answer.
		waitFor(() -> login.isFinishing());
		assertEquals(WXBActivityGroup.class.getName(), nextIntent(login).getComponent().getClassName());
		assertEquals("10001", pref.getSharePrefString("userId", ""));
		assertEquals(0, pref.getSharePrefInteger("isRandomPassword", 1));

		// Opened with the from_group action, a successful login returns RESULT_FIRST_USER to the
		// screen that asked for it and starts no new screen.
		LoginActivity asked = login(new Intent(app, LoginActivity.class).setAction("from_group"), "13800000000", "test1234");
		waitFor(() -> asked.isFinishing());
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(asked).getResultCode());
		assertEquals(null, nextIntent(asked));
	}

	@Test
	public void loginFailuresShowTheirMessages() throws Exception {
		LoginActivity login = open(new Intent(app, LoginActivity.class));
		tryLogin(login, "13711112222", "test1234", R.string.error_account_not_exist);
		tryLogin(login, "13800000000", "wrong99", R.string.error_psw_error);
		tryLogin(login, "13900000000", "test1234", R.string.error_account_lock);
		// A network failure and an empty answer are played on AQuery's shared HTTP client. The
		// first uses a request interceptor that throws IOException; the second uses a response
		// interceptor that replaces the body with zero bytes. Each is removed in a finally block
		// by its class, so later requests in this JVM reach the backend normally.
		DefaultHttpClient client = aqueryClient();
		HttpRequestInterceptor offline = (request, context) -> {
			throw new IOException("offline");
		};
		client.addRequestInterceptor(offline);
		try {
			tryLogin(login, "13800000000", "test1234", R.string.dialog_no_net_title);
		} finally {
			client.removeRequestInterceptorByClass(offline.getClass());
		}
		HttpResponseInterceptor empty = (response, context) -> {
			EntityUtils.consume(response.getEntity());
			response.setEntity(new ByteArrayEntity(new byte[0]));
		};
		client.addResponseInterceptor(empty);
		try {
			tryLogin(login, "13800000000", "test1234", R.string.login_error);
		} finally {
			client.removeResponseInterceptorByClass(empty.getClass());
		}
		// None of the failed attempts stored a user.
		assertEquals("", pref.getSharePrefString("userId", ""));
	}

	private void tryLogin(LoginActivity login, String phone, String password, int message) {
		((EditText) login.findViewById(R.id.login_name_et)).setText(phone);
		((EditText) login.findViewById(R.id.login_password_et)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		// waitForToast runs the looper until this exact message is the latest toast. The reset
		// after it stops the next case from matching an earlier message.
		waitForToast(app.getString(message));
		org.robolectric.shadows.ShadowToast.reset();
	}

	/** AQuery's shared HTTP client, on which a test plays a network failure or an empty answer. */
	private static DefaultHttpClient aqueryClient() throws Exception {
		// getClient is not public, so it is reached by reflection; the null receiver works because
		// the method is static.
		Method get = AbstractAjaxCallback.class.getDeclaredMethod("getClient");
		get.setAccessible(true);
		return (DefaultHttpClient) get.invoke(null);
	}

	@Test
	public void cancelOpensMainTabsLoggedOut() {
		LoginActivity login = open(new Intent(app, LoginActivity.class));
		// Cancel finishes login and opens the main tabs without storing a user.
		login.findViewById(R.id.cancel_login_text).performClick();
		assertTrue(login.isFinishing());
		assertEquals(WXBActivityGroup.class.getName(), nextIntent(login).getComponent().getClassName());
		assertEquals("", pref.getSharePrefString("userId", ""));
	}

	// ------------------------------------------------------------------ register

	@Test
	public void registerInThreePhasesEndsLoggedIn() throws Exception {
		LoginActivity login = open(new Intent(app, LoginActivity.class));
		login.findViewById(R.id.register_btn).performClick();
		RegisterPhoneVerActivity ver = follow(login, RegisterPhoneVerActivity.class);
		EditText phoneEt = (EditText) ver.findViewById(R.id.account_mobile_et);
		TextView codeBtn = (TextView) ver.findViewById(R.id.getsms_code_btn);

		// A seven-digit number fails the format check. The backend refuses a number that is
		// already registered, and the code button stays enabled after that refusal.
		phoneEt.setText("1380000");
		codeBtn.performClick();
		waitForToast(app.getString(R.string.phonenum_format_error));
		phoneEt.setText("13800000000");
		codeBtn.performClick();
		waitForToast(app.getString(R.string.error_phone_registered));
		assertTrue(codeBtn.isEnabled());

		// A fresh random number gets a code, which is read from the backend's SMS line. The code
		// button then counts down disabled, with its text ending in "s后恢复".
		String phone = newPhone();
		phoneEt.setText(phone);
		codeBtn.performClick();
		String code = sms(phone, "(\\d{6})");
		assertTrue(codeBtn.getText().toString().endsWith("s后恢复"));
		assertTrue(!codeBtn.isEnabled());

		((EditText) ver.findViewById(R.id.veri_code_et)).setText(code);
		// Going on before the terms box is ticked is refused. Opening the terms instead shows the
		// agreement screen.
		ver.findViewById(R.id.register_next_btn).performClick();
		waitForToast(app.getString(R.string.please_read_clause_policy));
		ver.findViewById(R.id.clause_policy_text).performClick();
		TermsPolicyActivity terms = follow(ver, TermsPolicyActivity.class);
		assertTrue(((TextView) terms.findViewById(R.id.user_agreement_text)).getText().toString().startsWith("喂小保用户服务协议"));

		((CheckBox) ver.findViewById(R.id.read_clause_ck)).setChecked(true);
		((EditText) ver.findViewById(R.id.veri_code_et)).setText(code.equals("000000") ? "111111" : "000000");
		// The code entered just before is wrong on purpose: 111111 when the real code is 000000,
		// and 000000 otherwise. The backend must therefore refuse it, whatever code it sent.
		ver.findViewById(R.id.register_next_btn).performClick();
		waitForToast(app.getString(R.string.error_autocode_cannot_find));
		((EditText) ver.findViewById(R.id.veri_code_et)).setText(code);
		ver.findViewById(R.id.register_next_btn).performClick();
		waitForToast(app.getString(R.string.verify_succss));
		RegisterPswActivity psw = follow(ver, RegisterPswActivity.class);

		((EditText) psw.findViewById(R.id.password_et)).setText("abc123");
		// Setting the password finishes both the register and the login screens and opens the main
		// tabs. The new password is then checked against the backend directly, where errorCode
		// 10000 is the answer for success.
		psw.findViewById(R.id.register_ok_btn).performClick();
		waitForToast(app.getString(R.string.register_succss));
		assertEquals(WXBActivityGroup.class.getName(), nextIntent(psw).getComponent().getClassName());
		assertTrue(psw.isFinishing() && login.isFinishing());
		assertTrue(pref.getSharePrefString("userId", "").length() > 0);
		assertEquals(0, pref.getSharePrefInteger("isRandomPassword", 1));
		assertEquals(10000, api("user/login.do?phoneNumber=" + phone + "&password=" + md5("abc123")).getInt("errorCode"));
	}

	@Test
	public void registerPasswordRules() {
		RegisterPswActivity psw = open(new Intent(app, RegisterPswActivity.class));
		// Each pair is an input and the string resource name of the toast it must give: empty and
		// four characters for the length rule, an underscore for the format rule, then all letters
		// and all digits. The toast is read at once, with no waiting, so these inputs must be
		// refused before any request is sent.
		String[][] cases = { { "", "psw_length_error" }, { "ab12", "psw_length_error" },
				{ "abc_123", "psw_format_error" }, { "abcdefg", "psw_cannot_letter_all" },
				{ "1234567", "psw_canot_number_all" } };
		for (String[] c : cases) {
			((EditText) psw.findViewById(R.id.password_et)).setText(c[0]);
			psw.findViewById(R.id.register_ok_btn).performClick();
			int id = app.getResources().getIdentifier(c[1], "string", app.getPackageName());
			// The input itself is the assertion message, so a failure names the case that failed.
			assertEquals(c[0], app.getString(id), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		}
		assertEquals("", pref.getSharePrefString("userId", ""));
	}

	// ------------------------------------------------------------------ passwords

	@Test
	public void forgottenPasswordThenForcedNewPasswordLogsIn() throws Exception {
		// registered creates the account on the backend and stores it as the app's login. The
		// forgot-password screen then sends a random password by SMS.
		String phone = registered("first1");
		LoginActivity login = open(new Intent(app, LoginActivity.class));
		login.findViewById(R.id.forget_pwd_text).performClick();
		GetBackPwdActivity back = follow(login, GetBackPwdActivity.class);
		back.findViewById(R.id.get_random_psw_btn).performClick();
		// An empty phone number is refused with its own message.
		waitForToast(app.getString(R.string.cannot_empty_cellphoneNumber));
		((EditText) back.findViewById(R.id.account_et)).setText(phone);
		back.findViewById(R.id.get_random_psw_btn).performClick();
		waitForToast(app.getString(R.string.get_random_psw_success));
		// The random password is four letter-digit pairs, for example a1b2c3d4, and the pattern
		// captures exactly that shape.
		String random = sms(phone, "([a-z]\\d[a-z]\\d[a-z]\\d[a-z]\\d)");
		back.findViewById(R.id.back_login_btn).performClick();
		assertTrue(back.isFinishing());

		login(login, phone, random);
		// Logging in with a random password leads to a forced password change instead of the main
		// tabs. peekNextStartedActivity is used because it leaves the intent in place for follow
		// to take.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		ModifyPswActivity modify = follow(login, ModifyPswActivity.class);
		// An empty new password is refused, and the screen stays open.
		modify.findViewById(R.id.create_ok_btn).performClick();
		waitForToast(app.getString(R.string.input_new_pwd));
		assertTrue(!modify.isFinishing());
		((EditText) modify.findViewById(R.id.password_et)).setText("second2");
		modify.findViewById(R.id.create_ok_btn).performClick();
		waitForToast(app.getString(R.string.login_success));
		assertEquals(WXBActivityGroup.class.getName(), nextIntent(modify).getComponent().getClassName());
		assertTrue(login.isFinishing() && modify.isFinishing());
		assertEquals(0, pref.getSharePrefInteger("isRandomPassword", 1));
		assertEquals(10000, api("user/login.do?phoneNumber=" + phone + "&password=" + md5("second2")).getInt("errorCode"));
	}

	@Test
	public void changePasswordChecksTheOldOne() throws Exception {
		// A wrong old password is refused by the backend, and a single space as the new password
		// is refused as empty. The api call confirms that the old password still works before the
		// valid change is sent.
		String phone = registered("first1");
		AccountSafeActivity safe = accountSafe();
		safe.findViewById(R.id.modify_login_psw_layout).performClick();
		CreateNewPswActivity create = follow(safe, CreateNewPswActivity.class);
		((EditText) create.findViewById(R.id.psw_old_et)).setText("wrong1");
		((EditText) create.findViewById(R.id.psw_new_et)).setText("second2");
		create.findViewById(R.id.save_psw_text).performClick();
		waitForToast(app.getString(R.string.old_psw_error));
		((EditText) create.findViewById(R.id.psw_old_et)).setText("first1");
		((EditText) create.findViewById(R.id.psw_new_et)).setText(" ");
		create.findViewById(R.id.save_psw_text).performClick();
		waitForToast(app.getString(R.string.input_new_pwd));
		assertTrue(!create.isFinishing());
		assertEquals(10000, api("user/login.do?phoneNumber=" + phone + "&password=" + md5("first1")).getInt("errorCode"));
		((EditText) create.findViewById(R.id.psw_new_et)).setText("second2");
		create.findViewById(R.id.save_psw_text).performClick();
		waitForToast(app.getString(R.string.new_psw_change_success));
		assertTrue(create.isFinishing());
		assertEquals(10000, api("user/login.do?phoneNumber=" + phone + "&password=" + md5("second2")).getInt("errorCode"));
	}

	@Test
	public void logoutClearsLoginAndPersons() throws Exception {
		registered("first1");
		// A related person stored for this user must be gone from the local table after logout.
		PersonBean person = new PersonBean();
		person.setName("张三");
		person.setUserId(pref.getSharePrefString("userId", ""));
		RelatedPersonDao.getInstance(app).insert(person);
		MainMoreActivity more = open(new Intent(app, MainMoreActivity.class));
		more.findViewById(R.id.account_safe_layout).performClick();
		AccountSafeActivity safe = follow(more, AccountSafeActivity.class);
		safe.findViewById(R.id.exit_btn).performClick();
		// The logout dialog's confirm action is its neutral button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		waitFor(() -> safe.isFinishing());
		assertEquals("", pref.getSharePrefString("userId", ""));
		assertEquals(1, pref.getSharePrefInteger("isRandomPassword", 0));
		assertEquals(0, RelatedPersonDao.getInstance(app).getRelatedPersonList().size());
		// Waits until the logout path appears in the captured output. The test takes this as proof
		// that the request was sent, even though the screen finished earlier.
		waitFor(() -> logText().contains("user/logout.do"));
		// back on the "more" page the account row asks for a login again
		ReflectionHelpers.callInstanceMethod(more, "onResume");
		more.findViewById(R.id.account_safe_layout).performClick();
		follow(more, LoginActivity.class);
	}

	@Test
	public void backLeavesTheMyTabAfterItsListsWereSwitched() throws Exception {
		registered("first1");
		// This must run before building the ActivityGroup, so that its tabs can start under
		// Robolectric.
		AppDriver.allowActivityGroups();
		WXBActivityGroup group = Robolectric.buildActivity(WXBActivityGroup.class).setup().get();
		group.findViewById(R.id.personal_radio).performClick();
		MainPersonalActivity my = (MainPersonalActivity) group.getLocalActivityManager().getActivity("MainPersonalActivity");
		// Switches the personal tab's lists to the second, third and then first tab, letting 50 ms
		// of looper time pass after each click.
		for (int tab : new int[] { R.id.tab2_layout, R.id.tab3_layout, R.id.tab1_layout }) {
			my.findViewById(tab).performClick();
			AppDriver.runFor(50);
		}
		// one Back leaves the tab (on a phone its finish ends the group too)
		my.onBackPressed();
		assertTrue(my.isFinishing());
	}

	/** The account-safety screen, reached from the "more" tab as the app reaches it. */
	private AccountSafeActivity accountSafe() {
		MainMoreActivity more = open(new Intent(app, MainMoreActivity.class));
		more.findViewById(R.id.account_safe_layout).performClick();
		return follow(more, AccountSafeActivity.class);
	}

	// ------------------------------------------------------------------ helpers

	private LoginActivity login(Intent intent, String phone, String password) {
		LoginActivity login = open(intent);
		login(login, phone, password);
		return login;
	}

	/**
	 * This helper only fills the fields and clicks; the caller waits for whatever the request
	 * leads to.
	 */
	private void login(LoginActivity login, String phone, String password) {
		((EditText) login.findViewById(R.id.login_name_et)).setText(phone);
		((EditText) login.findViewById(R.id.login_password_et)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
	}

	/** A new account made on the backend directly, stored as this app's login; its phone. */
	private String registered(String password) throws Exception {
		// Runs the backend's three registration phases by URL. Phase 1 sends the SMS, phase 2
		// trades the code for a token, and phase 3 sets the MD5 password and returns the userId.
		// That userId is stored with isRandomPassword 0, as a login would leave it.
		String phone = newPhone();
		api("user/register.do?phase=1&phoneNumber=" + phone);
		String code = sms(phone, "(\\d{6})");
		String token = api("user/register.do?phase=2&phoneNumber=" + phone + "&authCode=" + code).getString("token");
		JSONObject user = api("user/register.do?phase=3&phoneNumber=" + phone + "&authCode=" + code + "&token=" + token
				+ "&password=" + md5(password));
		pref.putSharePrefString("userId", user.getString("userId"));
		pref.putSharePrefInteger("isRandomPassword", 0);
		return phone;
	}

	private static String newPhone() {
		// Builds "137" followed by eight digits from 10000000 to 99999999, which makes eleven
		// digits; for example, nextInt giving 5 makes 13710000005. The number is random so that a
		// new account rarely meets one registered earlier in the same backend.
		return "137" + (10000000 + new Random().nextInt(90000000));
	}

	private static String md5(String password) {
		return EncryptionUnit.encryptUserPassword(password);
	}

	private static JSONObject api(String pathAndQuery) {
		// Any failure, whether in the connection or the JSON, becomes an AssertionError, so
		// callers need no handling of their own.
		try (InputStream in = new URL(server.BackendServer.BASE_URL + pathAndQuery).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static String logText() {
		synchronized (LOG) {
			// ISO-8859-1 maps each byte to one char, so any output decodes without error. ASCII
			// parts such as phone numbers, codes and paths therefore match as written.
			return new String(LOG.toByteArray(), StandardCharsets.ISO_8859_1);
		}
	}

	/** The part of the last SMS the backend logged for the phone that the pattern's group names. */
	private static String sms(String phone, String pattern) {
		// \D*? lazily skips the non-digit text between the prefix and the value. The pattern
		// passed in must hold one group, which is what gets returned.
		Pattern p = Pattern.compile("SMS to " + phone + ": \\D*?" + pattern);
		String[] found = new String[1];
		waitFor(() -> {
			Matcher m = p.matcher(logText());
			// Keeps the last match, so a phone that got several messages yields the newest one.
			while (m.find())
				found[0] = m.group(1);
			return found[0] != null;
		});
		return found[0];
	}
}
