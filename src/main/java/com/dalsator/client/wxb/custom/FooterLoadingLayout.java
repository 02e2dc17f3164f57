/*
 * Footer for pull-up and load-more, made of a hint text and a progress bar that setState switches
 * by state. The parent reads getContentSize to hide the footer under negative padding. show
 * toggles only the inner content, so the frame itself stays attached.
 */
package com.dalsator.client.wxb.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalsator.client.wxb.R;

/**
 * 上拉加载、滚动到底加载更多的尾部（pull_to_load_footer）
 */
public class FooterLoadingLayout extends FrameLayout implements ILoadingLayout
{
	private View mContainer;
	private ProgressBar mProgressBar;
	private TextView mHintView;
	private State mCurState = State.NONE;

	public FooterLoadingLayout(Context context)
	{
		super(context);
		LayoutInflater.from(context).inflate(R.layout.pull_to_load_footer, this, true);
		mContainer = findViewById(R.id.pull_to_load_footer_content);
		mProgressBar = (ProgressBar) findViewById(R.id.pull_to_load_footer_progressbar);
		mHintView = (TextView) findViewById(R.id.pull_to_load_footer_hint_textview);
		// mCurState starts at NONE, so this first call passes the same-state check and sets the
		// starting hint and hidden spinner.
		setState(State.RESET);
	}

	/**
	 * 显示或隐藏尾部（作为ListView的footer时使用）
	 */
	public void show(boolean show)
	{
		mContainer.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setState(State state)
	{
		// Repeated states return early, so callers can set the state on every move event.
		if (mCurState == state)
		{
			return;
		}
		mCurState = state;
		mProgressBar.setVisibility(state == State.REFRESHING ? View.VISIBLE : View.GONE);
		switch (state)
		{
		case RESET:
		case PULL_TO_REFRESH:
			mHintView.setText(R.string.pull_to_refresh_header_hint_normal2);
			break;
		case RELEASE_TO_REFRESH:
			mHintView.setText(R.string.pull_to_refresh_footer_hint_ready);
			break;
		case REFRESHING:
			mHintView.setText(R.string.pushmsg_center_load_more_ongoing_text);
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
		// 尾部拉动时只靠文字提示，不做额外动画
	}

	@Override
	public int getContentSize()
	{
		int height = mContainer.getHeight();
		// Before the first layout the height is 0, so 40dp is used instead, for example 120 pixels
		// at density 3.0.
		return height > 0 ? height : (int) (getResources().getDisplayMetrics().density * 40);
	}
}
