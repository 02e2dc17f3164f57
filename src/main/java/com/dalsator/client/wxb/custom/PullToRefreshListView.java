/*
 * Makes a plain ListView the refreshable child of PullToRefreshBase and adds scroll-to-bottom
 * loading through a footer row. createRefreshableView builds the list and registers this class as
 * its scroll listener. The two ready checks report whether the first or last row is in view.
 * onScrollStateChanged calls startLoading when the list stops or flings with the last row showing,
 * and the footer's state follows startLoading and onPullUpRefreshComplete.
 */
package com.dalsator.client.wxb.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.ListView;

import com.dalsator.client.wxb.custom.ILoadingLayout.State;

/**
 * 可下拉刷新、滚动到底自动加载更多的ListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements OnScrollListener
{
	private ListView mListView;
	/** 滚动到底时加载更多的尾部，加在ListView的footer里 */
	private FooterLoadingLayout mLoadMoreFooterLayout;

	public PullToRefreshListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs)
	{
		ListView listView = new ListView(context);
		// Every other method dereferences mListView, so they need this to have run first.
		mListView = listView;
		listView.setOnScrollListener(this);
		return listView;
	}

	@Override
	public void setScrollLoadEnabled(boolean scrollLoadEnabled)
	{
		super.setScrollLoadEnabled(scrollLoadEnabled);
		if (scrollLoadEnabled)
		{
			if (mLoadMoreFooterLayout == null)
			{
				mLoadMoreFooterLayout = new FooterLoadingLayout(getContext());
			}
			// The parent check stops repeated enabling from adding the footer twice; disabling
			// below only hides it and leaves it in the list.
			if (mLoadMoreFooterLayout.getParent() == null)
			{
				mListView.addFooterView(mLoadMoreFooterLayout, null, false);
			}
			mLoadMoreFooterLayout.show(true);
		}
		else if (mLoadMoreFooterLayout != null)
		{
			mLoadMoreFooterLayout.show(false);
		}
	}

	@Override
	protected void startLoading()
	{
		super.startLoading();
		if (mLoadMoreFooterLayout != null)
		{
			mLoadMoreFooterLayout.setState(State.REFRESHING);
		}
	}

	@Override
	public void onPullUpRefreshComplete()
	{
		super.onPullUpRefreshComplete();
		if (mLoadMoreFooterLayout != null)
		{
			mLoadMoreFooterLayout.setState(State.RESET);
		}
	}

	@Override
	protected boolean isReadyForPullDown()
	{
		return isFirstItemVisible();
	}

	@Override
	protected boolean isReadyForPullUp()
	{
		return isLastItemVisible();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// 滚动停下或快速滑动时，最后一项已显示就加载更多（正在加载时startLoading不再回调）
		if (isScrollLoadEnabled()
				&& (scrollState == OnScrollListener.SCROLL_STATE_IDLE || scrollState == OnScrollListener.SCROLL_STATE_FLING)
				&& isReadyForPullUp())
		{
			startLoading();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
	}

	private boolean isFirstItemVisible()
	{
		final Adapter adapter = mListView.getAdapter();
		// A missing or empty adapter counts as both top and bottom, so pulling is allowed either
		// way.
		if (adapter == null || adapter.isEmpty())
		{
			return true;
		}
		// mostTop >= 0 means the first row's top has not scrolled above the list; with no children
		// it counts as 0.
		int mostTop = (mListView.getChildCount() > 0) ? mListView.getChildAt(0).getTop() : 0;
		return mListView.getFirstVisiblePosition() == 0 && mostTop >= 0;
	}

	private boolean isLastItemVisible()
	{
		final Adapter adapter = mListView.getAdapter();
		if (adapter == null || adapter.isEmpty())
		{
			return true;
		}
		// Once the footer is added, the adapter returned by the list includes it in its count,
		// hence the -1 slack below. With 20 rows plus the footer, the count is 21,
		// lastItemPosition is 20, and a lastVisiblePosition of 19 already passes.
		final int lastItemPosition = adapter.getCount() - 1;
		final int lastVisiblePosition = mListView.getLastVisiblePosition();
		// 最后一项（或加载更多的footer前一项）已显示，且它的底部没有超出ListView
		if (lastVisiblePosition >= lastItemPosition - 1)
		{
			final int childIndex = lastVisiblePosition - mListView.getFirstVisiblePosition();
			// The child index is the position minus the first visible position, clamped to the
			// last attached child.
			final int index = Math.min(childIndex, mListView.getChildCount() - 1);
			final View lastVisibleChild = mListView.getChildAt(index);
			if (lastVisibleChild != null)
			{
				return lastVisibleChild.getBottom() <= mListView.getBottom();
			}
		}
		return false;
	}
}
