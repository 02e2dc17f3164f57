package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for a ShareSDK platform (the real SDK and the sharing apps are not here). share()
 * goes on as it would after the user confirms in the sharing app: it reports to the listener at
 * once, on the calling thread, with onComplete for the platforms the app uses (Wechat,
 * WechatMoments, SinaWeibo) and onError for any other name.
 */
public class Platform {

	private static final String TAG = "ShareSDK";

	public static final int SHARE_TEXT = 1;
	public static final int SHARE_IMAGE = 2;
	public static final int SHARE_WEBPAGE = 4;

	/** ShareSDK's action code of a share */
	public static final int ACTION_SHARE = 9;

	private static final List<String> KNOWN = Arrays.asList("Wechat", "WechatMoments", "SinaWeibo");

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		Log.i(TAG, "share to " + name + ": " + params);
		if (listener == null) {
			return;
		}
		if (KNOWN.contains(name)) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		} else {
			listener.onError(this, ACTION_SHARE, new IllegalArgumentException("unknown platform " + name));
		}
	}

	/**
	 * What is shared: the setters the activities call.
	 */
	public static class ShareParams {
		private String title;
		private String text;
		private int shareType;
		private String url;
		private String imageUrl;
		private Bitmap imageData;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setImageData(Bitmap imageData) {
			this.imageData = imageData;
		}

		@Override
		public String toString() {
			return "title=" + title + " text=" + text + " shareType=" + shareType + " url=" + url
					+ " imageUrl=" + imageUrl + " imageData=" + (imageData != null);
		}
	}
}
