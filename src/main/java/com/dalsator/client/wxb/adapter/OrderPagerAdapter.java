/*
 * Supplies four order pages to a pager, indexed by position as OrderAllFragment,
 * OrderReviewFragment, OrderTradeSucFragment and OrderTradeCloseFragment. All four are built once
 * in the constructor, and getItem returns those same instances.
 */
package com.dalsator.client.wxb.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dalsator.client.wxb.activity.OrderAllFragment;
import com.dalsator.client.wxb.activity.OrderReviewFragment;
import com.dalsator.client.wxb.activity.OrderTradeCloseFragment;
import com.dalsator.client.wxb.activity.OrderTradeSucFragment;

public class OrderPagerAdapter extends FragmentPagerAdapter {
	/**
	 * The array index is the page position, so any position outside 0 to 3 throws
	 * ArrayIndexOutOfBoundsException in getItem.
	 */
	private Fragment[] fragments = new Fragment[4];

	public OrderPagerAdapter(FragmentManager fm) {
		super(fm);
		fragments[0] = new OrderAllFragment();
		fragments[1] = new OrderReviewFragment();
		fragments[2] = new OrderTradeSucFragment();
		fragments[3] = new OrderTradeCloseFragment();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments[position];
	}

	@Override
	public int getCount() {
		return fragments.length;
	}

}
