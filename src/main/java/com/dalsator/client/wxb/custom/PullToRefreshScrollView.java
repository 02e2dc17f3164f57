/*
 * Wraps a ScrollView declared in layout XML between an inflated header and footer, and turns an
 * overscroll drag at either end into a refresh request. onInterceptTouchEvent claims a move only
 * when isRefreshViewScroll finds the ScrollView at its top or bottom. onTouchEvent then drags by
 * changing only the header's topMargin, which shifts every child of this vertical layout. A
 * release past the threshold fires a listener and holds the header or footer in view until the
 * matching complete call resets the margin to minus the header height.
 */
package com.dalsator.client.wxb.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalsator.client.wxb.R;

/**
 * 包住布局里的ScrollView：在顶部下拉刷新（refresh_header），在底部上拉加载更多（refresh_footer）
 */
public class PullToRefreshScrollView extends LinearLayout
{
	/**
	 * States (2, 3, 4) and pull directions (0, 1) are separate sets: mHeaderState and mFooterState
	 * hold the first, mPullState the second.
	 */
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;
	private static final int PULL_UP_STATE = 0;
	private static final int PULL_DOWN_STATE = 1;

	private int mLastMotionY;
	private View mHeaderView;
	private View mFooterView;
	private ScrollView mScrollView;
	/**
	 * Both heights are measured once, and every margin threshold derives from them. For example, a
	 * header of 60 and a footer of 50 give a rest margin of -60 and a footer trigger at -110.
	 */
	private int mHeaderViewHeight;
	private int mFooterViewHeight;
	private ImageView mHeaderImageView;
	private ImageView mFooterImageView;
	private TextView mHeaderTextView;
	private TextView mFooterTextView;
	private TextView mHeaderUpdateTextView;
	private TextView mFooterUpdateTextView;
	private ProgressBar mHeaderProgressBar;
	private ProgressBar mFooterProgressBar;
	private int mHeaderState = PULL_TO_REFRESH;
	private int mFooterState = PULL_TO_REFRESH;
	/**
	 * Starts at 0, which equals PULL_UP_STATE, and is written only by isRefreshViewScroll when it
	 * claims a drag.
	 */
	private int mPullState;
	private RotateAnimation mFlipAnimation;
	private RotateAnimation mReverseFlipAnimation;
	private OnFooterRefreshListener mOnFooterRefreshListener;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;

	public PullToRefreshScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		// Both arrows share these two animations, each a 250 ms linear half turn about the icon's
		// centre; setFillAfter keeps the arrow at its end angle.
		mFlipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mFlipAnimation.setInterpolator(new LinearInterpolator());
		mFlipAnimation.setDuration(250);
		mFlipAnimation.setFillAfter(true);
		mReverseFlipAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
		mReverseFlipAnimation.setDuration(250);
		mReverseFlipAnimation.setFillAfter(true);
		// The header is added before the inflater adds the XML children, so it becomes child 0 and
		// sits above them.
		addHeaderView();
	}

	private void addHeaderView()
	{
		// It is inflated against this layout with attachToRoot false, so it gets layout params
		// from this parent, which measureView reads.
		mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_header, this, false);
		mHeaderImageView = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderUpdateTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		// Measured before it is attached, so its height is known at once for the hiding margin.
		measureView(mHeaderView);
		mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		// 头部藏在上方，拉动时改它的topMargin
		params.topMargin = -mHeaderViewHeight;
		addView(mHeaderView, params);
	}

	private void addFooterView()
	{
		mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
		mFooterImageView = (ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterUpdateTextView = (TextView) mFooterView.findViewById(R.id.up_to_refresh_updated_at);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		measureView(mFooterView);
		mFooterViewHeight = mFooterView.getMeasuredHeight();
		// The footer has no negative margin: it sits below the ScrollView and comes into view only
		// when the header margin goes below minus the header height.
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// 尾部加在布局里的子View之后
		addFooterView();
		// If there are several ScrollView children the last one wins; with none, inflation fails
		// with the exception below.
		for (int i = 0; i < getChildCount(); i++)
		{
			if (getChildAt(i) instanceof ScrollView)
			{
				mScrollView = (ScrollView) getChildAt(i);
			}
		}
		if (mScrollView == null)
		{
			throw new IllegalArgumentException("PullToRefreshScrollView must contain a ScrollView");
		}
	}

	private void measureView(View child)
	{
		ViewGroup.LayoutParams p = child.getLayoutParams();
		// Width uses a parent size of 0 with the view's own width param. Height is exact for a
		// fixed positive layout height, otherwise unspecified, so the view reports its natural
		// height.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec = p.height > 0 ? MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e)
	{
		int y = (int) e.getRawY();
		switch (e.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// Only DOWN is recorded here; later MOVEs are measured against it.
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			if (isRefreshViewScroll(y - mLastMotionY))
			{
				// Returning true takes the rest of the gesture from the ScrollView;
				// isRefreshViewScroll has already set mPullState, which onTouchEvent reads.
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int y = (int) event.getRawY();
		switch (event.getAction())
		{
		case MotionEvent.ACTION_MOVE:
			// mLastMotionY advances after each move, so each event adds only the distance since
			// the previous one.
			int deltaY = y - mLastMotionY;
			if (mPullState == PULL_DOWN_STATE)
			{
				headerPrepareToRefresh(deltaY);
			}
			else if (mPullState == PULL_UP_STATE)
			{
				footerPrepareToRefresh(deltaY);
			}
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On lift the margin decides. A pull-down with margin >= 0 refreshes; a pull-up with
			// the margin at or beyond -(header + footer) loads more; anything shorter snaps back.
			// For example, with a header of 60 and a footer of 50, -100 snaps back and -115 loads.
			int topMargin = getHeaderTopMargin();
			if (mPullState == PULL_DOWN_STATE)
			{
				if (topMargin >= 0)
				{
					headerRefreshing();
				}
				else
				{
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			}
			else if (mPullState == PULL_UP_STATE)
			{
				if (Math.abs(topMargin) >= mHeaderViewHeight + mFooterViewHeight)
				{
					footerRefreshing();
				}
				else
				{
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 是否由本控件处理这次滑动：ScrollView在顶部时下拉，在底部时上拉
	 */
	private boolean isRefreshViewScroll(int deltaY)
	{
		// Nothing is claimed while either end is refreshing, or for a zero move (deltaY is an
		// int).
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING || Math.abs(deltaY) < 1)
		{
			return false;
		}
		if (deltaY > 0 && mScrollView.getScrollY() == 0)
		{
			mPullState = PULL_DOWN_STATE;
			return true;
		}
		View child = mScrollView.getChildAt(0);
		// A drag up at the bottom: the content height is within this view's height plus the scroll
		// offset. For example, content 1000, height 600 and scrollY 400 give 1000 <= 1000.
		if (deltaY < 0 && child != null && child.getMeasuredHeight() <= getHeight() + mScrollView.getScrollY())
		{
			mPullState = PULL_UP_STATE;
			return true;
		}
		return false;
	}

	private void headerPrepareToRefresh(int deltaY)
	{
		// The label and arrow change only on a state transition, so the flip runs once per
		// threshold crossing rather than on every move.
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		if (newTopMargin >= 0 && mHeaderState != RELEASE_TO_REFRESH)
		{
			mHeaderTextView.setText(R.string.pull_to_refresh_release_label);
			mHeaderImageView.clearAnimation();
			mHeaderImageView.startAnimation(mFlipAnimation);
			mHeaderState = RELEASE_TO_REFRESH;
		}
		else if (newTopMargin < 0 && newTopMargin > -mHeaderViewHeight && mHeaderState != PULL_TO_REFRESH)
		{
			mHeaderImageView.clearAnimation();
			mHeaderImageView.startAnimation(mReverseFlipAnimation);
			mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
			mHeaderState = PULL_TO_REFRESH;
		}
	}

	private void footerPrepareToRefresh(int deltaY)
	{
		// The footer has no margin of its own; its progress is read from how far the shared header
		// margin has gone below zero.
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		if (Math.abs(newTopMargin) >= (mHeaderViewHeight + mFooterViewHeight) && mFooterState != RELEASE_TO_REFRESH)
		{
			mFooterTextView.setText(R.string.pull_to_refresh_footer_release_label);
			mFooterImageView.clearAnimation();
			mFooterImageView.startAnimation(mFlipAnimation);
			mFooterState = RELEASE_TO_REFRESH;
		}
		else if (Math.abs(newTopMargin) < (mHeaderViewHeight + mFooterViewHeight) && mFooterState != PULL_TO_REFRESH)
		{
			mFooterImageView.clearAnimation();
			mFooterImageView.startAnimation(mReverseFlipAnimation);
			mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
			mFooterState = PULL_TO_REFRESH;
		}
	}

	/**
	 * 按拉动距离（阻尼0.3）移动头部的topMargin
	 */
	private int changingHeaderViewTopMargin(int deltaY)
	{
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		// Each pixel of finger travel moves the header 0.3 px, so a 60 px header needs 200 px of
		// pull to reach margin 0. The int cast truncates toward zero.
		float newTopMargin = params.topMargin + deltaY * 0.3f;
		// 下拉状态下往回推过了起点，或上拉状态下往回拉过了起点，不再移动
		if (deltaY > 0 && mPullState == PULL_UP_STATE && Math.abs(params.topMargin) <= mHeaderViewHeight)
		{
			return params.topMargin;
		}
		if (deltaY < 0 && mPullState == PULL_DOWN_STATE && Math.abs(params.topMargin) >= mHeaderViewHeight)
		{
			return params.topMargin;
		}
		params.topMargin = (int) newTopMargin;
		mHeaderView.setLayoutParams(params);
		invalidate();
		return params.topMargin;
	}

	private void headerRefreshing()
	{
		// State is set before the listener runs, so a listener that calls onHeaderRefreshComplete
		// straight away finds REFRESHING and resets.
		mHeaderState = REFRESHING;
		setHeaderTopMargin(0);
		mHeaderImageView.clearAnimation();
		mHeaderImageView.setVisibility(View.GONE);
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		mHeaderTextView.setText(R.string.pull_to_refresh_refreshing_label);
		if (mOnHeaderRefreshListener != null)
		{
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing()
	{
		mFooterState = REFRESHING;
		// Pins the layout with the footer fully shown.
		setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
		mFooterImageView.clearAnimation();
		mFooterImageView.setVisibility(View.GONE);
		mFooterProgressBar.setVisibility(View.VISIBLE);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_refreshing_label);
		if (mOnFooterRefreshListener != null)
		{
			// The listener is optional; without one, the footer stays REFRESHING until
			// onFooterRefreshComplete.
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	private void setHeaderTopMargin(int topMargin)
	{
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
		invalidate();
	}

	private int getHeaderTopMargin()
	{
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	/**
	 * 下拉刷新结束，头部收起。没有在刷新时什么也不做
	 */
	public void onHeaderRefreshComplete()
	{
		if (mHeaderState != REFRESHING)
		{
			return;
		}
		// Restores the rest margin and swaps the progress bar back for the arrow, whose rotation
		// headerRefreshing cleared.
		setHeaderTopMargin(-mHeaderViewHeight);
		mHeaderImageView.setVisibility(View.VISIBLE);
		mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
		mHeaderProgressBar.setVisibility(View.GONE);
		mHeaderState = PULL_TO_REFRESH;
	}

	/**
	 * 设置最后更新时间并结束下拉刷新
	 */
	public void onHeaderRefreshComplete(CharSequence lastUpdated)
	{
		// The time label is set even when no refresh is running, because the state check happens
		// only in the call below.
		mHeaderUpdateTextView.setText(lastUpdated);
		mHeaderUpdateTextView.setVisibility(View.VISIBLE);
		onHeaderRefreshComplete();
	}

	/**
	 * 上拉加载结束，尾部收起。没有在加载时什么也不做
	 */
	public void onFooterRefreshComplete()
	{
		if (mFooterState != REFRESHING)
		{
			return;
		}
		// The footer resets the header margin too, because that single margin is what revealed it.
		setHeaderTopMargin(-mHeaderViewHeight);
		mFooterImageView.setVisibility(View.VISIBLE);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterState = PULL_TO_REFRESH;
	}

	/**
	 * 设置最后更新时间并结束上拉加载
	 */
	public void onFooterRefreshComplete(CharSequence lastUpdated)
	{
		mFooterUpdateTextView.setText(lastUpdated);
		mFooterUpdateTextView.setVisibility(View.VISIBLE);
		onFooterRefreshComplete();
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener)
	{
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener)
	{
		mOnFooterRefreshListener = footerRefreshListener;
	}

	/**
	 * 下拉刷新的监听器
	 */
	public interface OnHeaderRefreshListener
	{
		public void onHeaderRefresh(PullToRefreshScrollView view);
	}

	/**
	 * 上拉加载的监听器
	 */
	public interface OnFooterRefreshListener
	{
		public void onFooterRefresh(PullToRefreshScrollView view);
	}
}
