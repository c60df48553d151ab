package com.velvara.kingdo.yw.ui.customview.pull;

/**
 * This interface should be implemented by Views that can be pull to refresh by
 * PullToRefreshLayout
 */
public interface Pullable {
	/**
	 * Judge the view can do try pull more
	 * 
	 * @return true if the view is able to pull to refresh
	 *         else return false;
	 */
	boolean canPullDown();

	/**
	 * Same contract as canPullDown, for pulling upward.
	 */
	boolean canPullUp();
}
