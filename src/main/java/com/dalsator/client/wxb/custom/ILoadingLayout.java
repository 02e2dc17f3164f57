package com.dalsator.client.wxb.custom;

/**
 * Contract for a loading layout: callers drive it through State changes and pull distance, and
 * read back its content size.
 */
public interface ILoadingLayout {

	/**
	 * 不同的状态
	 */
	public enum State {
		/**
		 * 初始状态.
		 */
		NONE,

		/**
		 * 复位状态.
		 */
		RESET,

		/**
		 * 下拉刷新状态.
		 */
		PULL_TO_REFRESH,

		/**
		 * 释放刷新状态.
		 */
		RELEASE_TO_REFRESH,

		/**
		 * 准备刷新中.
		 */
		REFRESHING,

		/**
		 * Deprecated. See {@link #REFRESHING}.
		 */
		@Deprecated
		LOADING,

		/**
		 * 没有更多数据.
		 */
		NO_MORE_DATA
	}

	/**
	 * 设置当前状态
	 */
	public void setState(final State state);

	/**
	 * 返回当前状态.
	 */
	public State getState();
	
	/**
	 * 设置当前拉动距离，用来触发动画
	 */
	public void onPull(float delta);

	
	/**
	 * 返回当前布局的内容大小
	 */
	public int getContentSize();
}
