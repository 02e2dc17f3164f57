/*
 * Header for pull-down refresh with an arrow, a spinner, a hint text and an optional last-updated
 * line. setState drives all of them. The arrow flips up with a 150 ms rotation when the pull
 * passes the release point and flips back when the pull falls below it. While refreshing, the
 * arrow hides and the spinner shows. getContentSize gives the parent the height it hides under
 * negative padding.
 */
package com.dalsator.client.wxb.custom;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalsator.client.wxb.R;

/**
 * 下拉刷新的头部（pull_to_refresh_header）：箭头、提示文字和最后更新时间
 */
public class HeaderLoadingLayout extends FrameLayout implements ILoadingLayout
{
	private static final int ROTATE_ANIM_DURATION = 150;

	private View mHeaderContainer;
	private ImageView mArrowImageView;
	private ProgressBar mProgressBar;
	private TextView mHintTextView;
	private TextView mHeaderTimeView;
	private Animation mRotateUpAnim;
	private Animation mRotateDownAnim;
	private State mCurState = State.NONE;

	public HeaderLoadingLayout(Context context)
	{
		super(context);
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, true);
		mHeaderContainer = findViewById(R.id.pull_to_refresh_header_content);
		mArrowImageView = (ImageView) findViewById(R.id.pull_to_refresh_header_arrow);
		mProgressBar = (ProgressBar) findViewById(R.id.pull_to_refresh_header_progressbar);
		mHintTextView = (TextView) findViewById(R.id.pull_to_refresh_header_hint_textview);
		mHeaderTimeView = (TextView) findViewById(R.id.pull_to_refresh_header_time);

		// Both rotations pivot on the arrow's center and keep their end angle, so the arrow stays
		// flipped until the next animation or clearAnimation.
		mRotateUpAnim = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateUpAnim.setFillAfter(true);
		mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateDownAnim.setFillAfter(true);
		// mCurState starts at NONE, so this call is not skipped and sets the starting arrow,
		// spinner and text.
		setState(State.RESET);
	}

	/**
	 * 最后更新时间，为空时不显示这一行
	 */
	public void setLastUpdatedLabel(CharSequence label)
	{
		((View) mHeaderTimeView.getParent()).setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
		mHeaderTimeView.setText(label);
	}

	@Override
	public void setState(State state)
	{
		if (mCurState == state)
		{
			return;
		}
		// The old state is kept because the down rotation plays only when coming back from
		// RELEASE_TO_REFRESH; from RESET the arrow already points down.
		State oldState = mCurState;
		mCurState = state;
		switch (state)
		{
		case RESET:
			// Clearing the animation drops a kept flipped pose, so the arrow shows in its base
			// orientation again.
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.INVISIBLE);
			mHintTextView.setText(R.string.pulldown_to_refresh_header_hint);
			break;
		case PULL_TO_REFRESH:
			mArrowImageView.setVisibility(View.VISIBLE);
			if (oldState == State.RELEASE_TO_REFRESH)
			{
				mArrowImageView.clearAnimation();
				mArrowImageView.startAnimation(mRotateDownAnim);
			}
			mHintTextView.setText(R.string.pulldown_to_refresh_header_hint);
			break;
		case RELEASE_TO_REFRESH:
			mArrowImageView.clearAnimation();
			mArrowImageView.startAnimation(mRotateUpAnim);
			mHintTextView.setText(R.string.pull_to_refresh_header_hint_ready);
			break;
		case REFRESHING:
			mArrowImageView.clearAnimation();
			// INVISIBLE rather than GONE keeps the arrow's space in the layout while the spinner
			// shows.
			mArrowImageView.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
			mHintTextView.setText(R.string.pull_to_refresh_header_hint_loading);
			break;
		default:
			break;
		}
	}

	@Override
	public State getState()
	{
		return mCurState;
	}

	@Override
	public void onPull(float delta)
	{
		// 头部拉动时只靠箭头和文字提示，不做额外动画
	}

	@Override
	public int getContentSize()
	{
		int height = mHeaderContainer.getHeight();
		// Falls back to 60dp before the first layout, for example 180 pixels at density 3.0.
		return height > 0 ? height : (int) (getResources().getDisplayMetrics().density * 60);
	}
}
