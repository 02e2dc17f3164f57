/*
 * A vertical LinearLayout that stacks a header, a wrapper holding the refreshable view, and a
 * footer. Negative top and bottom padding, sized to the header and footer content, keeps both out
 * of sight. Touch moves are intercepted only when the subclass reports the content at its top, or
 * at its bottom with pull load on. A pull then scrolls this layout by a damped amount and updates
 * the header or footer state. Releasing past the full header or footer height starts a refresh or
 * load, and the listener is called after the roll-back delay. The caller must then call
 * onPullDownRefreshComplete or onPullUpRefreshComplete to return to rest.
 */
package com.dalsator.client.wxb.custom;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dalsator.client.wxb.custom.ILoadingLayout.State;

/**
 * 下拉刷新、上拉加载的基类：头部和尾部是ILoadingLayout，中间是可刷新的View
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout
{
	/**
	 * 刷新的监听器
	 */
	public interface OnRefreshListener<V extends View>
	{
		/**
		 * 下拉松手后会被调用
		 */
		void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		/**
		 * 加载更多时会被调用或上拉时调用
		 */
		void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}

	/** 回滚的时间 */
	private static final int SCROLL_DURATION = 150;
	/** 阻尼系数 */
	private static final float OFFSET_RADIO = 2.5f;

	/**
	 * Each move is measured from this value and then replaces it, so a pull follows incremental
	 * deltas.
	 */
	private float mLastMotionY = -1;
	private OnRefreshListener<T> mRefreshListener;
	private HeaderLoadingLayout mHeaderLayout;
	private FooterLoadingLayout mFooterLayout;
	private int mHeaderHeight;
	private int mFooterHeight;
	private boolean mPullLoadEnabled = false;
	private boolean mScrollLoadEnabled = false;
	/**
	 * Off while a finished refresh or load rolls back, so touches go to the content until the
	 * delayed reset runs.
	 */
	private boolean mInterceptEventEnable = true;
	/**
	 * Set once a gesture has been claimed for pulling; later moves of that gesture are then
	 * intercepted without checking again.
	 */
	private boolean mIsHandledTouchEvent = false;
	private int mTouchSlop;
	/**
	 * Kept apart from the layouts' own states. On release they decide whether to start a refresh,
	 * and they show whether one is running.
	 */
	private State mPullDownState = State.NONE;
	private State mPullUpState = State.NONE;
	T mRefreshableView;
	private SmoothScrollRunnable mSmoothScrollRunnable;
	private FrameLayout mRefreshableViewWrapper;

	public PullToRefreshBase(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs)
	{
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderLayout = new HeaderLoadingLayout(context);
		mFooterLayout = new FooterLoadingLayout(context);
		mRefreshableView = createRefreshableView(context, attrs);

		mRefreshableViewWrapper = new FrameLayout(context);
		mRefreshableViewWrapper.addView(mRefreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		addView(mHeaderLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// 高度在onSizeChanged中设为本控件的高度
		addView(mRefreshableViewWrapper, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 10));
		addView(mFooterLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// The header and footer have no height until the first layout, so the padding is sized
		// once here and the listener then removes itself.
		getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener()
		{
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout()
			{
				refreshLoadingViewsSize();
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	/**
	 * 创建可以刷新的View
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * 判断刷新的View是否滑动到顶部
	 */
	protected abstract boolean isReadyForPullDown();

	/**
	 * 判断刷新的View是否滑动到底
	 */
	protected abstract boolean isReadyForPullUp();

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		refreshLoadingViewsSize();
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mRefreshableViewWrapper.getLayoutParams();
		// The wrapper is made as tall as this view, so the content fills it while the padding
		// hides the header and footer. For example, a 1000-pixel view gives a 1000-pixel wrapper.
		if (lp.height != h)
		{
			lp.height = h;
			mRefreshableViewWrapper.requestLayout();
		}
		// Posts another layout pass so the new wrapper height and padding are applied after the
		// current pass.
		post(new Runnable()
		{
			@Override
			public void run()
			{
				requestLayout();
			}
		});
	}

	/**
	 * 用负的上下padding把头部和尾部藏起来
	 */
	private void refreshLoadingViewsSize()
	{
		mHeaderHeight = mHeaderLayout.getContentSize();
		mFooterHeight = mFooterLayout.getContentSize();
		// With top padding of -headerHeight the header sits above the visible area. A negative
		// scrollY reveals the header and a positive one reveals the footer.
		setPadding(getPaddingLeft(), -mHeaderHeight, getPaddingRight(), -mFooterHeight);
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event)
	{
		if (!mInterceptEventEnable)
		{
			return false;
		}
		final int action = event.getAction();
		// Up and cancel end the gesture and clear the claim, so the next gesture starts fresh.
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP)
		{
			mIsHandledTouchEvent = false;
			return false;
		}
		// Once a gesture is claimed, each later move goes straight to onTouchEvent.
		if (action != MotionEvent.ACTION_DOWN && mIsHandledTouchEvent)
		{
			return true;
		}
		switch (action)
		{
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = event.getY();
			mIsHandledTouchEvent = false;
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = event.getY() - mLastMotionY;
			final float absDiff = Math.abs(deltaY);
			// 移动距离超过TouchSlop，或者正在刷新时，才可能拦截
			if (absDiff > mTouchSlop || isPullRefreshing() || isPullLoading())
			{
				mLastMotionY = event.getY();
				if (isReadyForPullDown())
				{
					// 头部已经露出，或者向下拉
					mIsHandledTouchEvent = (Math.abs(getScrollY()) > 0 || deltaY > 0.5f);
				}
				else if (isPullLoadEnabled() && isReadyForPullUp())
				{
					// At the bottom with pull load on, an upward move or an already visible footer
					// claims the gesture.
					mIsHandledTouchEvent = (Math.abs(getScrollY()) > 0 || deltaY < -0.5f);
				}
			}
			break;
		default:
			break;
		}
		return mIsHandledTouchEvent;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent ev)
	{
		boolean handled = false;
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = ev.getY();
			mIsHandledTouchEvent = false;
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getY() - mLastMotionY;
			mLastMotionY = ev.getY();
			if (isReadyForPullDown())
			{
				// The pull is damped: a 100-pixel finger move scrolls the layout 40 pixels.
				pullHeaderLayout(deltaY / OFFSET_RADIO);
				handled = true;
			}
			else if (isPullLoadEnabled() && isReadyForPullUp())
			{
				pullFooterLayout(deltaY / OFFSET_RADIO);
				handled = true;
			}
			else
			{
				// When neither end is ready the claim is dropped, so the next intercept check can
				// give the gesture back.
				mIsHandledTouchEvent = false;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (mIsHandledTouchEvent)
			{
				mIsHandledTouchEvent = false;
				// 松手时头部已完全露出就开始刷新
				if (isReadyForPullDown())
				{
					if (mPullDownState == State.RELEASE_TO_REFRESH)
					{
						startRefreshing();
						handled = true;
					}
					// Runs even when a refresh has just started; resetHeaderLayout then keeps the
					// header fully shown instead of hiding it.
					resetHeaderLayout();
				}
				else if (isReadyForPullUp())
				{
					if (isPullLoadEnabled() && mPullUpState == State.RELEASE_TO_REFRESH)
					{
						startLoading();
						handled = true;
					}
					resetFooterLayout();
				}
			}
			break;
		default:
			break;
		}
		return handled;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled)
	{
		mPullLoadEnabled = pullLoadEnabled;
	}

	public void setScrollLoadEnabled(boolean scrollLoadEnabled)
	{
		mScrollLoadEnabled = scrollLoadEnabled;
	}

	public boolean isPullLoadEnabled()
	{
		return mPullLoadEnabled;
	}

	public boolean isScrollLoadEnabled()
	{
		return mScrollLoadEnabled;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener)
	{
		mRefreshListener = refreshListener;
	}

	/**
	 * 下拉刷新结束：头部复位。没有在刷新时什么也不做
	 */
	public void onPullDownRefreshComplete()
	{
		if (isPullRefreshing())
		{
			// The state resets at once, so isPullRefreshing turns false and resetHeaderLayout
			// scrolls the header away. Interception stays off until the delayed reset, which
			// matches the 150 ms roll-back.
			mPullDownState = State.RESET;
			postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					mInterceptEventEnable = true;
					mHeaderLayout.setState(State.RESET);
				}
			}, SCROLL_DURATION);
			resetHeaderLayout();
			mInterceptEventEnable = false;
		}
	}

	/**
	 * 上拉加载结束：尾部复位。没有在加载时什么也不做
	 */
	public void onPullUpRefreshComplete()
	{
		if (isPullLoading())
		{
			mPullUpState = State.RESET;
			postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					mInterceptEventEnable = true;
					mFooterLayout.setState(State.RESET);
				}
			}, SCROLL_DURATION);
			resetFooterLayout();
			mInterceptEventEnable = false;
		}
	}

	public T getRefreshableView()
	{
		return mRefreshableView;
	}

	/**
	 * 设置最后更新的时间文本
	 */
	public void setLastUpdatedLabel(CharSequence label)
	{
		mHeaderLayout.setLastUpdatedLabel(label);
	}

	/**
	 * 开始刷新，通过代码调用，会回调onPullDownToRefresh
	 */
	public void doPullRefreshing(final boolean smoothScroll, final long delayMillis)
	{
		postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// Scrolls to -mHeaderHeight so the whole header shows. startRefreshing runs first,
				// so the header already shows the spinner as it comes into view.
				int newScrollValue = -mHeaderHeight;
				int duration = smoothScroll ? SCROLL_DURATION : 0;
				startRefreshing();
				smoothScrollTo(newScrollValue, duration, 0);
			}
		}, delayMillis);
	}

	protected boolean isPullRefreshing()
	{
		return (mPullDownState == State.REFRESHING);
	}

	protected boolean isPullLoading()
	{
		return (mPullUpState == State.REFRESHING);
	}

	/**
	 * 拉动头部
	 */
	private void pullHeaderLayout(float delta)
	{
		// 向上滑动并且头部已经完全收起，不再滑动
		int oldScrollY = getScrollY();
		// An upward move that would bring the scroll to 0 or past it snaps to 0. For example,
		// scroll -10 with delta -20 gives 10, so the view snaps to 0 and the footer stays hidden.
		if (delta < 0 && (oldScrollY - delta) >= 0)
		{
			scrollTo(0, 0);
			return;
		}
		// Scrolling runs opposite to the finger: a positive delta makes scrollY more negative and
		// reveals more of the header.
		scrollBy(0, -(int) delta);
		if (mHeaderHeight != 0)
		{
			mHeaderLayout.onPull(Math.abs(getScrollY()) / (float) mHeaderHeight);
		}
		int scrollY = Math.abs(getScrollY());
		if (!isPullRefreshing())
		{
			// The release point is the full header height. For example, with a 180-pixel header, a
			// scroll of 200 means RELEASE_TO_REFRESH and 150 means PULL_TO_REFRESH.
			mPullDownState = scrollY > mHeaderHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
			mHeaderLayout.setState(mPullDownState);
		}
	}

	/**
	 * 拉动尾部
	 */
	private void pullFooterLayout(float delta)
	{
		int oldScrollY = getScrollY();
		// The mirror of the header check: a downward move that would bring the scroll to 0 or
		// below snaps to 0.
		if (delta > 0 && (oldScrollY - delta) <= 0)
		{
			scrollTo(0, 0);
			return;
		}
		scrollBy(0, -(int) delta);
		if (mFooterHeight != 0)
		{
			mFooterLayout.onPull(Math.abs(getScrollY()) / (float) mFooterHeight);
		}
		int scrollY = Math.abs(getScrollY());
		if (isPullLoadEnabled() && !isPullLoading())
		{
			mPullUpState = scrollY > mFooterHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
			mFooterLayout.setState(mPullUpState);
		}
	}

	private void resetHeaderLayout()
	{
		final int scrollY = Math.abs(getScrollY());
		final boolean refreshing = isPullRefreshing();
		// A refresh whose header is only partly shown hides the header fully. A refresh pulled
		// past the full height settles at the full height. Any other state hides the header.
		if (refreshing && scrollY <= mHeaderHeight)
		{
			smoothScrollTo(0);
			return;
		}
		smoothScrollTo(refreshing ? -mHeaderHeight : 0);
	}

	private void resetFooterLayout()
	{
		int scrollY = Math.abs(getScrollY());
		boolean isPullLoading = isPullLoading();
		if (isPullLoading && scrollY <= mFooterHeight)
		{
			smoothScrollTo(0);
			return;
		}
		// The footer uses a positive scroll value because it sits below the content.
		smoothScrollTo(isPullLoading ? mFooterHeight : 0);
	}

	/**
	 * 开始刷新，正在刷新时不再回调
	 */
	protected void startRefreshing()
	{
		// Returns early so a second pull or a doPullRefreshing call does not notify the listener
		// twice.
		if (isPullRefreshing())
		{
			return;
		}
		mPullDownState = State.REFRESHING;
		mHeaderLayout.setState(State.REFRESHING);
		if (mRefreshListener != null)
		{
			// 等头部回滚到位再回调
			postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					mRefreshListener.onPullDownToRefresh(PullToRefreshBase.this);
				}
			}, SCROLL_DURATION);
		}
	}

	/**
	 * 开始加载更多，正在加载时不再回调
	 */
	protected void startLoading()
	{
		if (isPullLoading())
		{
			return;
		}
		mPullUpState = State.REFRESHING;
		mFooterLayout.setState(State.REFRESHING);
		if (mRefreshListener != null)
		{
			postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					mRefreshListener.onPullUpToRefresh(PullToRefreshBase.this);
				}
			}, SCROLL_DURATION);
		}
	}

	private void smoothScrollTo(int newScrollValue)
	{
		smoothScrollTo(newScrollValue, SCROLL_DURATION, 0);
	}

	private void smoothScrollTo(int newScrollValue, long duration, long delayMillis)
	{
		// Stops any running animation so that only the latest one keeps moving the scroll.
		if (mSmoothScrollRunnable != null)
		{
			mSmoothScrollRunnable.stop();
		}
		int oldScrollValue = getScrollY();
		// Starts no animation when the view is already at the target.
		if (oldScrollValue != newScrollValue)
		{
			mSmoothScrollRunnable = new SmoothScrollRunnable(oldScrollValue, newScrollValue, duration);
			if (delayMillis > 0)
			{
				postDelayed(mSmoothScrollRunnable, delayMillis);
			}
			else
			{
				post(mSmoothScrollRunnable);
			}
		}
	}

	/**
	 * 平滑滚动到指定位置
	 */
	final class SmoothScrollRunnable implements Runnable
	{
		private final Interpolator mInterpolator = new DecelerateInterpolator();
		private final int mScrollToY;
		private final int mScrollFromY;
		private final long mDuration;
		private boolean mContinueRunning = true;
		private long mStartTime = -1;
		private int mCurrentY = -1;

		public SmoothScrollRunnable(int fromY, int toY, long duration)
		{
			mScrollFromY = fromY;
			mScrollToY = toY;
			mDuration = duration;
		}

		@Override
		public void run()
		{
			if (mDuration <= 0)
			{
				// A zero duration jumps straight to the target in one step.
				scrollTo(0, mScrollToY);
				return;
			}
			if (mStartTime == -1)
			{
				// The first frame only records the start time; movement begins on the next frame.
				mStartTime = SystemClock.uptimeMillis();
			}
			else
			{
				// Progress is scaled to 0..1000 and clamped. For example, 75 ms into a 150 ms run
				// gives 500, and the decelerating curve gives 0.75. A move from -180 to 0 then
				// lands at -45.
				long normalizedTime = (1000 * (SystemClock.uptimeMillis() - mStartTime)) / mDuration;
				normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);
				final int deltaY = Math.round((mScrollFromY - mScrollToY)
						* mInterpolator.getInterpolation(normalizedTime / 1000f));
				mCurrentY = mScrollFromY - deltaY;
				scrollTo(0, mCurrentY);
			}
			// Reposts about every 16 ms until it reaches the target or stop is called. At full
			// progress the curve gives exactly 1, so mCurrentY ends on mScrollToY.
			if (mContinueRunning && mScrollToY != mCurrentY)
			{
				PullToRefreshBase.this.postDelayed(this, 16);
			}
		}

		public void stop()
		{
			mContinueRunning = false;
			// removeCallbacks drops a frame that is still pending, and the flag keeps a frame that
			// is already running from posting again.
			removeCallbacks(this);
		}
	}
}
