/*
 * Shows a first-run guide as a ViewPager of four pages with a row of indicator dots, and moves on
 * to the login screen when the last page is tapped. onCreate inflates every page up front into
 * views. The inner adapter hands those views to the pager by position, and the page-change
 * callback keeps the dots in step. goLogin stores the first-in flag as false before starting
 * LoginActivity and finishing, so the guide does not stay on the back stack.
 */
package com.dalsator.client.wxb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalsator.client.wxb.R;
import com.dalsator.client.wxb.sharedpref.FirstInSharedPref;

import java.util.ArrayList;

/**
 * 第一次启动时的引导页，点最后一页进入登录
 */
public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Array order is page order; the last entry is the page that carries the click to login.
	 */
	private static final int[] GUIDE_LAYOUTS = { R.layout.guide_view01, R.layout.guide_view02,
			R.layout.guide_view03, R.layout.guide_view04 };

	private ViewPager viewPager;
	private LinearLayout indicator;
	private ArrayList<View> views = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_activity);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		indicator = (LinearLayout) findViewById(R.id.indicator);

		LayoutInflater inflater = LayoutInflater.from(this);
		for (int layout : GUIDE_LAYOUTS) {
			// Inflated with no parent so each page can be added to and removed from the pager
			// container later.
			views.add(inflater.inflate(layout, null));
		}
		// Only the final page gets a listener; taps on earlier pages do nothing.
		views.get(views.size() - 1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goLogin();
			}
		});
		viewPager.setAdapter(new GuidePagerAdapter());
		viewPager.setOnPageChangeListener(this);
		// Lights the first dot before any page change is reported.
		setCurrentDot(0);
	}

	/**
	 * 引导结束：记下已不是第一次进入，然后去登录
	 */
	private void goLogin() {
		FirstInSharedPref.getInstance("sharedpref_isfirst", this).putSharePrefBoolean("is_first_in", false);
		startActivity(new Intent(GuideActivity.this, LoginActivity.class));
		finish();
	}

	private void setCurrentDot(int position) {
		// Walks only the dots the layout holds; with fewer dots than pages, later positions light
		// none.
		for (int i = 0; i < indicator.getChildCount(); i++) {
			((ImageView) indicator.getChildAt(i)).setImageResource(i == position ? R.drawable.dot_focused
					: R.drawable.dot_normal);
		}
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentDot(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page View itself is returned as the key, which isViewFromObject compares with
			// ==.
			container.addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}
	}
}
