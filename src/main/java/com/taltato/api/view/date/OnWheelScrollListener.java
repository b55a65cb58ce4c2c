package com.taltato.api.view.date;

/**
 * Wheel scrolled listener interface.
 * <p>The OnWheelScrollListener() method is called whenever current wheel positions is changed:
 * <li> Wheel view is scrolled
 */
public interface OnWheelScrollListener {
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
