package com.ralbenor.hdold.wheel.util;

import com.ralbenor.hdold.view.WheelView;

/**
 * wheel滚动监听。
 */
public interface OnWheelScrollListener {
    /**
     * 滚动开始时回调。
     * @param wheel , the wheel view itself
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * 滚动结束时回调。
     * @param wheel , the wheel view itself
     */
    void onScrollingFinished(WheelView wheel);
}
