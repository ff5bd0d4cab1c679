package com.ralbenor.hdold.wheel.util;

import com.ralbenor.hdold.view.WheelView;

/**
 * wheel当前项改变监听
 */
public interface OnWheelChangedListener {
    /**
     * 当前项改变时回调
     * @param wheel 发生改变的WheelView
     * @param oldValue the old value of current item
     * @param newValue 当前项新值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
