/*
 * Checks that a PullToRefreshListView in a bare activity calls its refresh listener once per
 * gesture: once for a pull-down, and once for reaching the list's end. After that it makes no
 * further call until the matching complete method runs. The listener only counts calls into pulls
 * and loads, and the tests compare those counts. Pull-up loading is switched off and scroll
 * loading on, so loads can only come from scroll-state events and pulls only from touch gestures.
 */
package com.dalsator.client.wxb.custom;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Pull-down refresh and scroll-to-end loading call the screen's listener once per gesture. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshListViewTest {

	private PullToRefreshListView ptr;
	private int pulls, loads;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ptr = new PullToRefreshListView(activity, null);
		ptr.setPullLoadEnabled(false);
		ptr.setScrollLoadEnabled(true);
		ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pulls++;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loads++;
			}
		});
		activity.setContentView(ptr);
		idle();
	}

	private void idle() {
		// Advances the main looper by one second of fake time. Anything the view posts after a
		// gesture or a complete call therefore runs before the counts are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private void pullDown() {
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		// Moves the finger from y 20 to y 600 in 20-pixel steps, which is 29 moves from 40 through
		// 600. All events share one timestamp. The test expects this distance to start a refresh
		// on release.
		for (int y = 40; y <= 600; y += 20) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
		idle();
	}

	@Test
	public void pullDownRefreshesOncePerGesture() {
		pullDown();
		assertEquals(1, pulls);
		pullDown(); // still refreshing: no second request
		assertEquals(1, pulls);
		// Only after the refresh is marked complete does the next pull start another one.
		ptr.onPullDownRefreshComplete();
		idle();
		pullDown();
		assertEquals(2, pulls);
		assertEquals(0, loads);
	}

	@Test
	public void reachingTheEndLoadsMoreOncePerLoad() {
		ListView list = ptr.getRefreshableView();
		list.setAdapter(new ArrayAdapter<String>(ptr.getContext(), android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c" }));
		idle();
		// Two idle scroll-state calls in a row, while the first load is still pending, must start
		// just one load.
		ptr.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		ptr.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		idle();
		assertEquals(1, loads);
		ptr.onPullUpRefreshComplete();
		idle();
		// Once onPullUpRefreshComplete has ended the first load, the next idle scroll state starts
		// a second load. The pull counter stays at zero throughout.
		ptr.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		idle();
		assertEquals(2, loads);
		assertEquals(0, pulls);
	}
}
