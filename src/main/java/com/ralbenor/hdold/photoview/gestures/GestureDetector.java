/*
 * Declares a touch gesture detector that reports scaling and forwards gestures to a listener.
 */
package com.ralbenor.hdold.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

	public boolean isScaling();

	public boolean onTouchEvent(MotionEvent ev);

	public void setOnGestureListener(OnGestureListener listener);

}
