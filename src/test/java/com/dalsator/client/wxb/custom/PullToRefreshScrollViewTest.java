/*
 * Checks PullToRefreshScrollView assembled by hand the way its layout would be. The layout is a
 * CustomScrollView holding one 100-pixel child, followed by a call to onFinishInflate so the view
 * picks up that child. Touch drags then go through dispatchTouchEvent, and each listener counts
 * its calls in headers or footers. The footer listener always completes at once. The header
 * listener completes only while completeAtOnce is true, which lets a test keep a header refresh
 * running and check that later pulls start nothing.
 */
package com.dalsator.client.wxb.custom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The home page's scroll view: a pull past the header or footer calls its listener once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshScrollViewTest {

	private PullToRefreshScrollView ptr;
	private int headers, footers;
	/**
	 * A test clears this flag to leave the header refresh running, so that later pulls meet a busy
	 * view.
	 */
	private boolean completeAtOnce = true;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ptr = new PullToRefreshScrollView(activity, null);
		CustomScrollView scrollView = new CustomScrollView(activity, null);
		// The content is kept short at 100 pixels, so the scroll view starts at both its top and
		// its bottom. A drag either way can then reach the header or the footer.
		scrollView.addView(new View(activity), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
		ptr.addView(scrollView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		ptr.onFinishInflate(); // as after inflating main_choiceness_activity
		ptr.setOnHeaderRefreshListener(new PullToRefreshScrollView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshScrollView view) {
				headers++;
				if (completeAtOnce) {
					view.onHeaderRefreshComplete("2014-01-01 10:00:00");
				}
			}
		});
		ptr.setOnFooterRefreshListener(new PullToRefreshScrollView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshScrollView view) {
				footers++;
				view.onFooterRefreshComplete("2014-01-01 10:00:00");
			}
		});
		activity.setContentView(ptr);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void drag(int fromY, int toY) {
		long t = SystemClock.uptimeMillis();
		// The finger steps 20 pixels toward toY, and the loop stops one step past it, so toY
		// itself is sent as the last move. From 20 to 400 that is 19 moves, 40 through 400. toY -
		// fromY must be a multiple of 20, or y never equals toY + step.
		int step = toY > fromY ? 20 : -20;
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int y = fromY + step; y != toY + step; y += step) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@Test
	public void pullDownAndPullUpEachCallTheirListenerOnce() {
		drag(20, 400);
		assertEquals(1, headers);
		// Dragging up from 400 to 20 pulls the footer. Its listener completes at once, so the next
		// header pull is free to start.
		drag(400, 20);
		assertEquals(1, footers);
		drag(20, 400);
		assertEquals(2, headers);
	}

	@Test
	public void noSecondRefreshWhileTheFirstRuns() {
		completeAtOnce = false;
		drag(20, 400);
		drag(20, 400);
		assertEquals(1, headers);
		ptr.onFooterRefreshComplete(); // idle footer: changes nothing
		drag(20, 400);
		assertEquals(1, headers);
		// Ending the running header refresh lets the next pull start a new one, which brings the
		// count to 2.
		ptr.onHeaderRefreshComplete();
		drag(20, 400);
		assertEquals(2, headers);
	}
}
