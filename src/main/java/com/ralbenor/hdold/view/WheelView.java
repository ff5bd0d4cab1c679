/*
 * Vertical picker built from plain child views. It shows five slots: the current item in the
 * middle on a light gray background, two neighbours above and two below, and blank items past
 * either end of the range. Any change of the current item, whether from setCurrentItem or from a
 * drag, rebuilds all five views through the adapter and then tells each changing listener the old
 * and the new index.
 */
package com.ralbenor.hdold.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ralbenor.hdold.adapter.WheelViewAdapter;
import com.ralbenor.hdold.wheel.util.OnWheelChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker showing the adapter's items around the current one, which is highlighted. Dragging by
 * one item's height moves the current item by one, never past the first or the last.
 */
public class WheelView extends LinearLayout {

	private static final int VISIBLE_ITEMS = 5;
	private static final int ITEM_HEIGHT_DP = 40;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	/**
	 * The slot height in pixels, 40dp scaled by the density; at density 2 this is 80.
	 */
	private final int itemHeight;
	private float lastY;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		itemHeight = (int) (ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		buildItems();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		// Requests out of range are clamped, so 7 with 3 items becomes 2; an unchanged index
		// neither rebuilds the views nor notifies the listeners.
		index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			buildItems();
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void buildItems() {
		removeAllViews();
		// VISIBLE_ITEMS / 2 is 2, so with current item 0 the slots run from -2 to 2 and the first
		// two are blank.
		for (int i = currentItem - VISIBLE_ITEMS / 2; i <= currentItem + VISIBLE_ITEMS / 2; i++) {
			View item = i >= 0 && i < viewAdapter.getItemsCount() ? viewAdapter.getItem(i, null, this)
					: viewAdapter.getEmptyItem(null, this);
			item.setBackgroundColor(i == currentItem ? Color.LTGRAY : Color.TRANSPARENT);
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Returning true on the down event is what brings the move events that follow.
			return true;
		case MotionEvent.ACTION_MOVE:
			// Dragging up shows the next items, dragging down the previous ones.
			int steps = (int) ((lastY - event.getY()) / itemHeight);
			// The int cast truncates, so a partial step stays pending: with 80px items, a 200px
			// drag gives 2 steps and moves lastY by 160, leaving 40px toward the next step.
			if (steps != 0) {
				lastY -= steps * itemHeight;
				setCurrentItem(currentItem + steps);
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
