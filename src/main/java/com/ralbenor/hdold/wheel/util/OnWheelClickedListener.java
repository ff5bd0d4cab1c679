package com.ralbenor.hdold.wheel.util;

import com.ralbenor.hdold.view.WheelView;

/**
 * wheel条目点击监听。
 */
public interface OnWheelClickedListener {
    /**
     * 条目点击
     * @param wheel 被点击的WheelView
     * @param itemIndex 条目索引
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
