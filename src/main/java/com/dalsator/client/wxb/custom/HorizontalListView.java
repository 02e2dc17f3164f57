/*
 * A horizontally scrolling AdapterView that keeps only the children currently on screen. Children
 * that scroll off go into a queue and are passed back to the adapter as convertView. A drag
 * changes mNextX directly and a fling changes it through the Scroller; either one then requests
 * layout. onLayout clamps mNextX, drops children that are off screen, adds new ones at both ends
 * and positions them from mDisplayOffset. A tap is mapped back to its adapter position and
 * reported through performItemClick.
 */
package com.dalsator.client.wxb.custom;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 横向滑动的列表（已选图片条），子View由ListAdapter提供并复用
 */
public class HorizontalListView extends AdapterView<ListAdapter>
{
	private ListAdapter mAdapter;
	/**
	 * Adapter position just left of the first child; -1 means the first child is item 0.
	 */
	private int mLeftViewIndex = -1;
	/**
	 * Adapter position of the next item to add on the right, one past the last child.
	 */
	private int mRightViewIndex = 0;
	private int mCurrentX;
	private int mNextX;
	/**
	 * Stays unbounded until fillListRight adds the last item and computes the real end offset.
	 */
	private int mMaxX = Integer.MAX_VALUE;
	/**
	 * Left edge of the first child; it is zero or negative once items have scrolled off the left.
	 */
	private int mDisplayOffset = 0;
	private Scroller mScroller;
	private GestureDetector mGesture;
	private Queue<View> mRemovedViewQueue = new LinkedList<View>();
	private boolean mDataChanged = false;

	public HorizontalListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, mOnGesture);
	}

	private void resetIndexes()
	{
		mLeftViewIndex = -1;
		mRightViewIndex = 0;
		mDisplayOffset = 0;
		mCurrentX = 0;
		mNextX = 0;
		mMaxX = Integer.MAX_VALUE;
	}

	private DataSetObserver mDataObserver = new DataSetObserver()
	{
		@Override
		public void onChanged()
		{
			// Only flags the change; onLayout rebuilds the children at the current scroll
			// position.
			mDataChanged = true;
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated()
		{
			// Unlike onChanged, an invalidated data set discards the scroll position as well as
			// all children.
			reset();
		}
	};

	@Override
	public ListAdapter getAdapter()
	{
		return mAdapter;
	}

	@Override
	public View getSelectedView()
	{
		return null;
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		if (mAdapter != null)
		{
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null)
		{
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		reset();
	}

	private void reset()
	{
		resetIndexes();
		mScroller.forceFinished(true);
		removeAllViewsInLayout();
		requestLayout();
	}

	/**
	 * 滚动使position项完整显示；position超出范围（如空列表时的-1）时不动
	 */
	@Override
	public void setSelection(int position)
	{
		if (mAdapter == null || position < 0 || position >= mAdapter.getCount())
		{
			return;
		}
		// Sums the widths of the items before position, measuring fresh adapter views. For
		// example, widths 100, 80 and 120 with position 2 give left 180 and width 120.
		int left = 0;
		int width = 0;
		for (int i = 0; i <= position; i++)
		{
			left += width;
			View child = mAdapter.getView(i, null, this);
			measureChild(child);
			width = child.getMeasuredWidth();
		}
		int target = mNextX;
		// Scrolls only as far as needed. For example, with left 180, width 120, view width 250 and
		// mNextX 0, the end at 300 passes 250, so target is 50.
		if (left < mNextX)
		{
			target = left;
		}
		else if (left + width > mNextX + getWidth())
		{
			target = left + width - getWidth();
		}
		mScroller.forceFinished(true);
		mScroller.startScroll(mNextX, 0, target - mNextX, 0);
		requestLayout();
	}

	private void measureChild(View child)
	{
		LayoutParams params = child.getLayoutParams();
		if (params == null)
		{
			// MATCH_PARENT height is negative, so measureChild turns it into an AT_MOST limit of
			// this view's height.
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			child.setLayoutParams(params);
		}
		// 子View给了固定宽高就按它的，否则不超过本控件
		child.measure(params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
				params.height > 0 ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
	}

	private void addAndMeasureChild(final View child, int viewPos)
	{
		measureChild(child);
		// Adds the child without requesting a new layout, since this runs inside onLayout.
		addViewInLayout(child, viewPos, child.getLayoutParams(), true);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null)
		{
			return;
		}
		if (mDataChanged)
		{
			// 数据变了：按原来的位置重新填充
			int oldCurrentX = mCurrentX;
			resetIndexes();
			removeAllViewsInLayout();
			mNextX = oldCurrentX;
			mDataChanged = false;
		}
		// While a fling or setSelection scroll is running, each pass takes the scroller's current
		// x.
		if (mScroller.computeScrollOffset())
		{
			mNextX = mScroller.getCurrX();
		}
		if (mNextX <= 0)
		{
			mNextX = 0;
			mScroller.forceFinished(true);
		}
		if (mNextX >= mMaxX)
		{
			mNextX = mMaxX;
			mScroller.forceFinished(true);
		}
		// For example, mCurrentX 200 and mNextX 150 give dx 50, which moves the children 50 pixels
		// right.
		int dx = mCurrentX - mNextX;
		// Removing first puts the dropped views in the queue, so fillList can reuse them.
		removeNonVisibleItems(dx);
		fillList(dx);
		positionItems(dx);
		mCurrentX = mNextX;
		if (!mScroller.isFinished())
		{
			// Each posted layout request draws one more step of the scroll until the scroller
			// finishes.
			post(new Runnable()
			{
				@Override
				public void run()
				{
					requestLayout();
				}
			});
		}
	}

	private void fillList(final int dx)
	{
		View child = getChildAt(getChildCount() - 1);
		fillListRight(child != null ? child.getRight() : 0, dx);
		child = getChildAt(0);
		fillListLeft(child != null ? child.getLeft() : 0, dx);
	}

	private void fillListRight(int rightEdge, final int dx)
	{
		while (rightEdge + dx < getWidth() && mRightViewIndex < mAdapter.getCount())
		{
			View child = mAdapter.getView(mRightViewIndex, mRemovedViewQueue.poll(), this);
			addAndMeasureChild(child, -1);
			rightEdge += child.getMeasuredWidth();
			if (mRightViewIndex == mAdapter.getCount() - 1)
			{
				// For example, mCurrentX 0, rightEdge 400 and width 300 give mMaxX 100; content
				// narrower than the view gives 0.
				mMaxX = Math.max(mCurrentX + rightEdge - getWidth(), 0);
			}
			mRightViewIndex++;
		}
	}

	private void fillListLeft(int leftEdge, final int dx)
	{
		// Each item added at the front moves mDisplayOffset left by its width, so it is placed
		// before the old first child.
		while (leftEdge + dx > 0 && mLeftViewIndex >= 0)
		{
			View child = mAdapter.getView(mLeftViewIndex, mRemovedViewQueue.poll(), this);
			addAndMeasureChild(child, 0);
			leftEdge -= child.getMeasuredWidth();
			mLeftViewIndex--;
			mDisplayOffset -= child.getMeasuredWidth();
		}
	}

	private void removeNonVisibleItems(final int dx)
	{
		View child = getChildAt(0);
		// A child whose shifted right edge is at or left of 0 is fully hidden. Its width is added
		// to mDisplayOffset so the next child becomes the origin.
		while (child != null && child.getRight() + dx <= 0)
		{
			mDisplayOffset += child.getMeasuredWidth();
			mRemovedViewQueue.offer(child);
			removeViewInLayout(child);
			mLeftViewIndex++;
			child = getChildAt(0);
		}
		child = getChildAt(getChildCount() - 1);
		// mRightViewIndex steps back so that children dropped on the right are re-added when
		// scrolled back into view.
		while (child != null && child.getLeft() + dx >= getWidth())
		{
			mRemovedViewQueue.offer(child);
			removeViewInLayout(child);
			mRightViewIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void positionItems(final int dx)
	{
		if (getChildCount() > 0)
		{
			mDisplayOffset += dx;
			int left = mDisplayOffset;
			for (int i = 0; i < getChildCount(); i++)
			{
				View child = getChildAt(i);
				int childWidth = child.getMeasuredWidth();
				child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
				left += childWidth;
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// The gesture detector sees every event even when a child has handled it, so a drag over a
		// child still scrolls the list.
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= mGesture.onTouchEvent(ev);
		return handled;
	}

	private SimpleOnGestureListener mOnGesture = new SimpleOnGestureListener()
	{
		@Override
		public boolean onDown(MotionEvent e)
		{
			// Stops any fling in progress. Returning true is what lets the detector report later
			// scroll and fling events.
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			// The velocity is negated because a rightward fling moves back toward the start;
			// offsets are bounded to 0 and mMaxX.
			mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
			requestLayout();
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			// distanceX is the old x minus the new x, so dragging left raises mNextX and shows
			// later items.
			mNextX += (int) distanceX;
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			Rect viewRect = new Rect();
			for (int i = 0; i < getChildCount(); i++)
			{
				View child = getChildAt(i);
				child.getHitRect(viewRect);
				if (viewRect.contains((int) e.getX(), (int) e.getY()))
				{
					// 交给AdapterView回调setOnItemClickListener设置的监听器
					int position = mLeftViewIndex + 1 + i;
					// For example, with mLeftViewIndex 2, the child at index 2 is adapter item 5.
					performItemClick(child, position, mAdapter.getItemId(position));
					break;
				}
			}
			return true;
		}
	};
}
