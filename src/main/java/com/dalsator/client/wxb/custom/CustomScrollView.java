/*
 * A ScrollView that lets a gesture go to its children once it has moved more sideways than up and
 * down. It measures a child with no fixed height against a bounded AT_MOST limit, so lists inside
 * it lay out all their rows. Both constructors turn off the fading edges.
 */
package com.dalsator.client.wxb.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 首页的ScrollView：只拦截竖直方向的滑动，横向滑动留给子控件
 */
public class CustomScrollView extends ScrollView
{
	private float xDistance, yDistance, xLast, yLast;

	public CustomScrollView(Context context)
	{
		super(context);
		setFadingEdgeLength(0);
	}

	public CustomScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setFadingEdgeLength(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			xDistance = yDistance = 0f;
			xLast = ev.getX();
			yLast = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float curX = ev.getX();
			final float curY = ev.getY();
			// Distances add up over the whole gesture. For example, moves of (5,2) and then (3,4)
			// give x 8 and y 6, so the view does not intercept.
			xDistance += Math.abs(curX - xLast);
			yDistance += Math.abs(curY - yLast);
			xLast = curX;
			yLast = curY;
			if (xDistance > yDistance)
			{
				return false;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/** 内容不定高时按AT_MOST量（ScrollView默认UNSPECIFIED，里面的ListView只量出一行），列表全部展开 */
	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed)
	{
		MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, since its top two
		// bits hold the mode.
		child.measure(getChildMeasureSpec(parentWidthMeasureSpec, getPaddingLeft() + getPaddingRight()
				+ lp.leftMargin + lp.rightMargin + widthUsed, lp.width),
				lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
						: MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
