package com.velvara.kingdo.yw.ui.customview.wheel;

/**
 * Wheel scrolled listener interface.
 * <p>
 * The onScrollingStarted() method is called when the wheel starts of scrolling.<br/>
 * The onScrollingFinished() method is called when the wheel finishes of scrolling.</br>
 * One could set the wheel listener to any {@link WheelView WheelView} object and
 * then could receive the scrolling notifications.<br/>
 */
public interface OnWheelScrollListener{
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}
