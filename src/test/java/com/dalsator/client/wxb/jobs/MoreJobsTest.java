/*
 * Tests the more tab under Robolectric by clicking through it and checking the toasts, dialogs,
 * started intents and files that result. Each test starts the backend through AppDriver and points
 * it at a fresh received folder. A screen is opened from the intent the previous screen started,
 * and its result is handed back with returnTo. The photo tests first call photo(), which writes a
 * JPEG and adds a row to the static MediaStoreRows table; the album and photo pickers then read
 * those rows through the media-store authority.
 */
package com.dalsator.client.wxb.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AbstractAjaxCallback;
import com.dalsator.client.wxb.AppDriver;
import com.dalsator.client.wxb.R;
import com.dalsator.client.wxb.activity.AboutWXBActivity;
import com.dalsator.client.wxb.activity.AccountSafeActivity;
import com.dalsator.client.wxb.activity.AlbumSelectActivity;
import com.dalsator.client.wxb.activity.AppRecommendActivity;
import com.dalsator.client.wxb.activity.ContactUsActivity;
import com.dalsator.client.wxb.activity.DownloadAppActivity;
import com.dalsator.client.wxb.activity.LoginActivity;
import com.dalsator.client.wxb.activity.MainMoreActivity;
import com.dalsator.client.wxb.activity.PhotosBrowseActivity;
import com.dalsator.client.wxb.activity.PhotosSelectActivity;
import com.dalsator.client.wxb.activity.TeamIntroduceActivity;
import com.dalsator.client.wxb.activity.TermsPolicyActivity;
import com.dalsator.client.wxb.activity.WXBActivityGroup;
import com.dalsator.client.wxb.activity.WXBApplication;
import com.dalsator.client.wxb.adapter.PhotoListAdapter;
import com.dalsator.client.wxb.entity.ImageItem;
import com.dalsator.client.wxb.entity.UploadBitmap;
import com.dalsator.client.wxb.utils.Configuration;

import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Issue 13: the "more" tab and what it opens (share, about and the version check, feedback with
 * photos, app recommendations), each started from the tab as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoreJobsTest {

	/**
	 * Created anew for each test. The photos and the received folder live under it, so nothing
	 * carries over between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The folder the backend's feedback directory property points at.
	 * feedbackWithPhotosReachesTheBackend and emptyFeedbackIsNotSent list it to see what arrived.
	 */
	private File received;

	/**
	 * The property is set before any screen sends feedback. The rows are cleared before the
	 * provider is registered because MediaStoreRows.rows is static and would otherwise keep the
	 * previous test's photos.
	 */
	@Before
	public void device() throws Exception {
		AppDriver.startBackend();
		received = folder.newFolder("received");
		System.setProperty("backend.feedbackDir", received.getPath());
		MediaStoreRows.rows.clear();
		Robolectric.setupContentProvider(MediaStoreRows.class, MediaStore.AUTHORITY);
	}

	/**
	 * Clears the directory property so a later test does not write into this test's temporary
	 * folder, which no longer exists by then.
	 */
	@After
	public void forget() {
		System.clearProperty("backend.feedbackDir");
	}

	/**
	 * Without a login, the row only shows a toast and opens the login screen. After logging in, it
	 * opens the account screen. After logging out there, the login screen is opened again.
	 */
	@Test
	public void accountSafetyAsksForLoginFirst() {
		MainMoreActivity more = moreTab();
		more.findViewById(R.id.account_safe_layout).performClick();
		assertEquals(more.getString(R.string.please_login), ShadowToast.getTextOfLatestToast());
		Intent toLogin = AppDriver.nextIntent(more);
		// The login screen is built from the captured intent. Its result goes back to the tab
		// through returnTo, so the tab sees the login as a real return would deliver it.
		LoginActivity login = AppDriver.open(toLogin);
		((EditText) login.findViewById(R.id.login_name_et)).setText("13800000000");
		((EditText) login.findViewById(R.id.login_password_et)).setText("test1234");
		login.findViewById(R.id.login_btn).performClick();
		AppDriver.waitFor(login::isFinishing);
		returnTo(more, toLogin, login);

		more.findViewById(R.id.account_safe_layout).performClick();
		AccountSafeActivity safe = AppDriver.follow(more, AccountSafeActivity.class);

		// logged out there, the tab asks for the login again
		safe.findViewById(R.id.exit_btn).performClick();
		// The logout confirmation is confirmed through its neutral button, and the account screen
		// then finishes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		AppDriver.waitFor(safe::isFinishing);
		more.findViewById(R.id.account_safe_layout).performClick();
		assertOpens(more, LoginActivity.class);
	}

	/**
	 * Position i of the share grid is expected to be platforms[i], so the order of the array must
	 * match the order of the grid.
	 */
	@Test
	public void shareTheAppToWechatMomentsAndWeibo() {
		MainMoreActivity more = moreTab();
		String[] platforms = { "Wechat", "WechatMoments", "SinaWeibo" };
		for (int i = 0; i < platforms.length; i++) {
			// The log is cleared each round so that get(0) on the share log is this round's entry
			// and not the previous platform's.
			ShadowLog.clear();
			int toasts = ShadowToast.shownToastCount();
			more.findViewById(R.id.share_friends_layout).performClick();
			// The share grid lives in a popup window, not in the activity, so it is found through
			// the latest popup the application shadow recorded.
			AdapterView<?> grid = (AdapterView<?>) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
					.getContentView().findViewById(R.id.share_pop_gridview);
			grid.performItemClick(null, i, i);
			AppDriver.runFor(50);
			// Exactly one new toast per share, measured against the count taken before the click.
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
			assertEquals(more.getString(R.string.share_completed), ShadowToast.getTextOfLatestToast());
			String shared = ShadowLog.getLogsForTag("ShareSDK").get(0).msg;
			assertTrue(shared, shared.startsWith("share to " + platforms[i] + ":") && shared.contains("more/download.do"));
		}
	}

	/**
	 * The installed version shows as 1.0. Tapping it fetches the server's version, shows the
	 * update dialog, and "update" opens the download page. The privacy and team rows open their
	 * screens.
	 */
	@Test
	public void aboutChecksTheVersionAndOpensTermsAndTeam() {
		MainMoreActivity more = moreTab();
		more.findViewById(R.id.about_wxb_layout).performClick();
		AboutWXBActivity about = AppDriver.follow(more, AboutWXBActivity.class);
		assertEquals("1.0", text(about, R.id.current_version_text));

		// the server has 1.3.0: the update dialog, and "update" opens the download page
		about.findViewById(R.id.current_version_layout).performClick();
		// The version check is asynchronous. The wait ends only when the latest dialog is the
		// update dialog, which is told apart by its new-version text view.
		AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.new_version_text) != null);
		Dialog update = ShadowDialog.getLatestDialog();
		assertEquals("1.0", text(update, R.id.user_current_version_text));
		assertEquals("1.3.0", text(update, R.id.new_version_text));
		assertTrue(text(update, R.id.update_content_text).contains("PK"));
		update.findViewById(R.id.update_immediate_btn).performClick();
		assertFalse(update.isShowing());
		DownloadAppActivity download = AppDriver.follow(about, DownloadAppActivity.class);
		String page = shadowOf((WebView) download.findViewById(R.id.current_version_webview)).getLastLoadedUrl();
		assertTrue(page, page.startsWith(Configuration.HTTPS_HOST + "more/download.do?"));

		about.findViewById(R.id.privacy_policy_layout).performClick();
		TermsPolicyActivity terms = AppDriver.follow(about, TermsPolicyActivity.class);
		// Longer than 100 characters, which shows the agreement text was loaded rather than left
		// empty.
		assertTrue(text(terms, R.id.user_agreement_text).length() > 100);
		about.findViewById(R.id.team_introduction_layout).performClick();
		TeamIntroduceActivity team = AppDriver.follow(about, TeamIntroduceActivity.class);
		assertEquals("示例工作室，版权所有。", text(team, R.id.team_introduction1_text));
	}

	@Test
	public void aboutSaysUpToDateForTheLatestVersion() {
		// Sets the installed version name equal to the server's before the tab is built, so the
		// check finds nothing newer and only shows the no-update toast.
		Context app = RuntimeEnvironment.getApplication();
		PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		installed.versionName = "1.3.0";
		MainMoreActivity more = moreTab();
		more.findViewById(R.id.about_wxb_layout).performClick();
		AboutWXBActivity about = AppDriver.follow(more, AboutWXBActivity.class);
		about.findViewById(R.id.current_version_layout).performClick();
		AppDriver.waitForToast(about.getString(R.string.setting_has_no_update));
	}

	/** Three photos from two albums, one removed while browsing (its upload bitmap too), two sent; the backend gets them. */
	@Test
	public void feedbackWithPhotosReachesTheBackend() throws Exception {
		// Two Camera photos and one Screenshots photo, so the albums are Camera at list position 0
		// and Screenshots at position 1. The row order of MediaStoreRows decides the album order.
		String red = photo("Camera", Color.RED), green = photo("Camera", Color.GREEN);
		photo("Screenshots", Color.BLUE);

		ContactUsActivity contact = contactUs();
		EditText message = (EditText) contact.findViewById(R.id.message_text);
		message.setText("意见：照片两张");
		// The message has seven characters, and the counter shows them against 200.
		assertEquals("7/200", text(contact, R.id.feedback_tv_length));
		// Ticks positions 0 and 1 in the first album and position 0 in the second, which are the
		// red, green and blue photos.
		pickPhotos(contact, new int[][] { { 0, 1 }, { 0 } });
		AdapterView<?> grid = (AdapterView<?>) contact.findViewById(R.id.feedback_photos_selected_gridv);
		assertEquals(4, grid.getCount()); // three photos and the add tile
		ArrayList<UploadBitmap> uploads = new ArrayList<UploadBitmap>();
		// One empty UploadBitmap per selected photo. The application gets a copy of the list, so
		// uploads keeps all three entries for the comparison after the deletion.
		for (int i = 0; i < 3; i++)
			uploads.add(new UploadBitmap());
		WXBApplication.getInstance().setUploadBitmapList(new ArrayList<UploadBitmap>(uploads));

		// Position 2 is the third photo, the blue one. Its browse screen deletes it, so the grid
		// falls from 4 to 3 tiles.
		grid.performItemClick(null, 2, 2);
		Intent toBrowse = AppDriver.nextIntent(contact);
		PhotosBrowseActivity browse = AppDriver.open(parcelled(toBrowse));
		browse.findViewById(R.id.photos_browes_btn_delete).performClick();
		browse.findViewById(R.id.photos_browes_btn_ok).performClick();
		returnTo(contact, toBrowse, browse);
		assertEquals(3, grid.getCount());
		assertEquals(red, ((ImageItem) grid.getItemAtPosition(0)).imagePath);
		assertEquals(green, ((ImageItem) grid.getItemAtPosition(1)).imagePath);
		// The upload list must shrink together with the photo list. Deleting the third photo
		// leaves the first two upload bitmaps, in order.
		assertEquals(uploads.subList(0, 2), WXBApplication.getInstance().getUploadBitmapList()); // in step with the photos

		contact.findViewById(R.id.send_btn).performClick();
		AppDriver.waitForToast(contact.getString(R.string.feed_back_success));
		assertEquals("", message.getText().toString());
		// After a successful send the message is emptied, and the grid holds only the add tile.
		assertEquals(1, grid.getCount());

		// Exactly one text file is written for the message. Its name without .txt is the prefix of
		// the image files, and image1 and image2 follow the order of the photos.
		File[] texts = received.listFiles((d, name) -> name.endsWith(".txt"));
		assertEquals(1, texts.length);
		String stored = new String(Files.readAllBytes(texts[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(stored, stored.endsWith("\n意见：照片两张"));
		String n = texts[0].getName().replace(".txt", "");
		assertEquals(2, received.list((d, name) -> name.endsWith(".jpg")).length);
		assertColour(Color.RED, new File(received, n + "_image1.jpg"));
		assertColour(Color.GREEN, new File(received, n + "_image2.jpg"));
	}

	/** A send that fails leaves the add tile, so photos can still be added before the retry. */
	@Test
	public void aFailedSendKeepsTheAddTile() throws Exception {
		ContactUsActivity contact = contactUs();
		((EditText) contact.findViewById(R.id.message_text)).setText("意见");
		DefaultHttpClient client = aqueryClient();
		// Every request the shared client makes throws an IOException, which the app reports as
		// having no network.
		HttpRequestInterceptor offline = (request, context) -> {
			throw new IOException("offline");
		};
		client.addRequestInterceptor(offline);
		try {
			contact.findViewById(R.id.send_btn).performClick();
			AppDriver.waitForToast(contact.getString(R.string.dialog_no_net_title));
		} finally {
			// Removed in finally because the client is shared by the whole process. Otherwise a
			// failure here would leave later tests offline.
			client.removeRequestInterceptorByClass(offline.getClass());
		}
		AdapterView<?> grid = (AdapterView<?>) contact.findViewById(R.id.feedback_photos_selected_gridv);
		// The last tile is the add tile. It must still be there after a failed send and must open
		// the album picker.
		grid.performItemClick(null, grid.getCount() - 1, 0);
		assertOpens(contact, AlbumSelectActivity.class);
	}

	/** The photo list's other forms: paths with upload bitmaps, and the empty list refreshed later. */
	@Test
	public void photoListDrawsPathsBitmapsAndALaterRefresh() throws Exception {
		String red = photo("Camera", Color.RED);
		ContactUsActivity contact = contactUs();
		GridView grid = (GridView) contact.findViewById(R.id.feedback_photos_selected_gridv);
		Bitmap green = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		UploadBitmap upload = new UploadBitmap();
		upload.setBitmap(green);
		// One path and one upload bitmap give two rows: the path comes first, then the bitmap.
		PhotoListAdapter both = new PhotoListAdapter(contact, new ArrayList<String>(Arrays.asList(red)),
				new ArrayList<UploadBitmap>(Arrays.asList(upload)));
		assertEquals(2, both.getCount());
		// Only drawn, so the row for a file path is built as well.
		both.getView(0, null, grid);
		View bitmapRow = both.getView(1, null, grid);
		assertEquals(green, ((BitmapDrawable) ((ImageView) bitmapRow.findViewById(R.id.release_photolist_item_imageview)).getDrawable()).getBitmap());

		// The no-argument adapter starts with no rows. refresh() supplies them later, here a
		// single add tile, which must still get an image.
		PhotoListAdapter later = new PhotoListAdapter();
		assertEquals(0, later.getCount());
		ImageItem add = new ImageItem();
		add.isAdd = true;
		later.refresh(new ArrayList<ImageItem>(Arrays.asList(add)));
		View addRow = later.getView(0, null, grid);
		assertNotNull(((ImageView) addRow.findViewById(R.id.release_photolist_item_imageview)).getDrawable());
	}

	@Test
	public void emptyFeedbackIsNotSent() {
		ContactUsActivity contact = contactUs();
		((EditText) contact.findViewById(R.id.message_text)).setText("   ");
		contact.findViewById(R.id.send_btn).performClick();
		assertEquals("请填写反馈内容！", ShadowToast.getTextOfLatestToast());
		AppDriver.runFor(300);
		assertEquals(0, received.list().length);
	}

	/** At most Configuration.IMAGE_SEND_TOTAL_NUM photos; a full form offers no add tile. */
	@Test
	public void photosStopAtTheLimit() throws Exception {
		// One photo more than the limit is made and all are ticked. The grid then holds exactly
		// limit real photos and no add tile. The red channel 20 * i only tells the photos apart.
		int limit = Configuration.IMAGE_SEND_TOTAL_NUM;
		int[] all = new int[limit + 1];
		for (int i = 0; i <= limit; i++) {
			photo("Camera", Color.rgb(20 * i, 0, 0));
			all[i] = i;
		}
		ContactUsActivity contact = contactUs();
		pickPhotos(contact, new int[][] { all });
		AdapterView<?> grid = (AdapterView<?>) contact.findViewById(R.id.feedback_photos_selected_gridv);
		assertEquals(limit, grid.getCount());
		for (int i = 0; i < limit; i++)
			assertFalse(((ImageItem) grid.getItemAtPosition(i)).isAdd);
	}

	@Test
	public void hotlineDialsAndWechatRowCopiesTheAccount() {
		ContactUsActivity contact = contactUs();
		contact.findViewById(R.id.call_hotline_layout).performClick();
		Intent dial = AppDriver.nextIntent(contact);
		// The hotline row opens the dialer, not a call, with the number the row shows.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + text(contact, R.id.call_hotline_text), dial.getDataString());

		contact.findViewById(R.id.official_weixin_layout).performClick();
		ClipboardManager clip = (ClipboardManager) contact.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("example_official", clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void appRecommendationsShowTheAppWall() {
		MainMoreActivity more = moreTab();
		more.findViewById(R.id.recommend_layout).performClick();
		AppDriver.follow(more, AppRecommendActivity.class);
		// The recommendation screen is expected to ask for the app wall, which appears only as a
		// log entry under this tag.
		assertTrue(ShadowLog.getLogsForTag("AppSdkManager").stream().anyMatch(l -> l.msg.startsWith("showAppWall")));
	}

	// ------------------------------------------------------------------ the user's path

	private MainMoreActivity moreTab() {
		// Called before the group is built, so the group can host its tab activities.
		AppDriver.allowActivityGroups();
		WXBActivityGroup group = Robolectric.buildActivity(WXBActivityGroup.class).setup().get();
		group.findViewById(R.id.more_radio).performClick();
		// The tab's activity is taken from the group's local activity manager under its id, not
		// from a started intent.
		return (MainMoreActivity) group.getLocalActivityManager().getActivity("MoreActivity");
	}

	private ContactUsActivity contactUs() {
		MainMoreActivity more = moreTab();
		more.findViewById(R.id.contact_us_layout).performClick();
		return AppDriver.follow(more, ContactUsActivity.class);
	}

	/** The add tile, then per album (by position) the photos ticked there, then OK twice. */
	private void pickPhotos(ContactUsActivity contact, int[][] ticks) {
		AdapterView<?> grid = (AdapterView<?>) contact.findViewById(R.id.feedback_photos_selected_gridv);
		grid.performItemClick(null, grid.getCount() - 1, 0);
		Intent toAlbums = AppDriver.nextIntent(contact);
		AlbumSelectActivity albums = AppDriver.open(parcelled(toAlbums));
		AdapterView<?> list = (AdapterView<?>) albums.findViewById(R.id.album_select_listview);
		// The album list is filled asynchronously from the media store, so albums can be tapped
		// only once it has an adapter.
		AppDriver.waitFor(() -> list.getAdapter() != null);
		for (int album = 0; album < ticks.length; album++) {
			list.performItemClick(null, album, album);
			Intent toPhotos = AppDriver.nextIntent(albums);
			PhotosSelectActivity photos = AppDriver.open(parcelled(toPhotos));
			AdapterView<?> photoGrid = (AdapterView<?>) photos.findViewById(R.id.photos_select_gridview);
			for (int i : ticks[album])
				photoGrid.performItemClick(null, i, i);
			photos.findViewById(R.id.photos_select_btn_ok).performClick();
			returnTo(albums, toPhotos, photos);
		}
		albums.findViewById(R.id.album_select_btn_ok).performClick();
		returnTo(contact, toAlbums, albums);
	}

	/** The finished activity's result reaches the one that asked for it, parcelled as Android does. */
	private static void returnTo(Activity caller, Intent request, Activity finished) {
		assertTrue(finished.isFinishing());
		Intent data = shadowOf(finished).getResultIntent();
		shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), data == null ? null : parcelled(data));
	}

	/** AQuery's shared HTTP client, on which a test plays a network failure. */
	private static DefaultHttpClient aqueryClient() throws Exception {
		Method get = AbstractAjaxCallback.class.getDeclaredMethod("getClient");
		get.setAccessible(true);
		return (DefaultHttpClient) get.invoke(null);
	}

	/**
	 * Writes the intent to a parcel and reads a copy back, as happens between activities. The
	 * position is reset to 0 before reading, and the parcel is recycled even when reading fails.
	 */
	private static Intent parcelled(Intent intent) {
		Parcel parcel = Parcel.obtain();
		try {
			intent.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			Intent copy = Intent.CREATOR.createFromParcel(parcel);
			// Without this class loader, ImageItem extras in the copy could not be unparcelled.
			copy.setExtrasClassLoader(ImageItem.class.getClassLoader());
			return copy;
		} finally {
			parcel.recycle();
		}
	}

	/**
	 * Checks only the class of the next started activity, not its extras.
	 */
	private static void assertOpens(Activity from, Class<? extends Activity> expected) {
		Intent next = AppDriver.nextIntent(from);
		assertNotNull(next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
	}


	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/**
	 * The photo was made 400 by 300, so a longer side of 300 shows it arrived scaled down. Shifts
	 * of 16, 8 and 0 take the red, green and blue bytes of the centre pixel. Each may differ from
	 * the expected colour by up to 24, to allow for JPEG loss.
	 */
	private static void assertColour(int expected, File jpeg) {
		Bitmap image = BitmapFactory.decodeFile(jpeg.getPath());
		assertNotNull(jpeg.getName(), image);
		assertEquals(300, Math.max(image.getWidth(), image.getHeight()));
		int pixel = image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
		for (int channel = 16; channel >= 0; channel -= 8)
			assertEquals(jpeg.getName(), (expected >> channel) & 0xff, (pixel >> channel) & 0xff, 24);
	}

	// ------------------------------------------------------------------ the device's part

	/** A picture of one colour taken into the album, as the camera would: a file and a media-store row. */
	private String photo(String album, int colour) throws Exception {
		// Every photo of one album has the same bucket id, the album name's hash. The file name
		// carries the row count, so names never repeat. Row ids start at 1.
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		File file = new File(folder.getRoot(), album + "_" + MediaStoreRows.rows.size() + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		// The values must follow the order of COLUMNS: id, path, bucket id, album name,
		// orientation.
		MediaStoreRows.rows.add(new Object[] { MediaStoreRows.rows.size() + 1L, file.getPath(), "b" + album.hashCode(), album, 0 });
		return file.getPath();
	}

	/** The media store's images table, with the rows the test puts there. */
	public static class MediaStoreRows extends ContentProvider {
		/**
		 * Static because the provider instance is created by Robolectric, not by the test. It is
		 * shared by all tests and cleared in device().
		 */
		static final List<Object[]> rows = new ArrayList<Object[]>();
		private static final List<String> COLUMNS = Arrays.asList(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.ORIENTATION);

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * Each requested column is looked up by its index in COLUMNS, so the projection may only
		 * name those five. Any non-null selection is treated as a match on the file path given in
		 * args[0]; a null selection returns every row.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (Object[] row : rows) {
				if (selection != null && !row[1].equals(args[0]))
					continue;
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++)
					values[i] = row[COLUMNS.indexOf(projection[i])];
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
