package com.ralbenor.hdold;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbenor.hdold.view.HdoldPullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * What a user sees and does on a screen: the shown texts, typing, and a finger dragged across a view.
 */
public class Ui {

	/**
	 * The text is set directly, so no key events or input filters run.
	 */
	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The texts of the visible text views below the view, in drawing order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// A view that is not VISIBLE is skipped along with all its children. Empty texts are left
		// out.
		if (view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				texts.add(((TextView) view).getText().toString());
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
				}
			}
		}
		return texts;
	}

	/** A drag from fromY to toY down the middle of the view, in ten moves. */
	public static void drag(View view, float fromY, float toY) {
		long start = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		// All events share the down time. The moves follow 10 ms apart and the up comes at 110 ms.
		// For example, from 10 to 110 the moves reach y 20, 30, …, 110.
		view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, x, toY, 0));
	}

	/** A finger's tap on the child, a little below its top in the middle, as the parent that holds it receives it. */
	public static void tap(View parent, View child) {
		int[] p = new int[2];
		int[] c = new int[2];
		parent.getLocationInWindow(p);
		child.getLocationInWindow(c);
		// Both ends are 20 px below the child's top, in the parent's coordinates, so the drag does
		// not move and acts as a tap. The x is the parent's middle, not the child's.
		drag(parent, c[1] - p[1] + 20, c[1] - p[1] + 20);
	}

	/** The shown row of the list whose texts include the text, or null. */
	public static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Scrolls to the end of the list, then drags a finger up from its bottom. */
	public static void pullUp(HdoldPullToRefreshListView list) {
		ListView rows = list.getRefreshableView();
		// getCount includes header and footer views, so this scrolls until the last footer shows,
		// half a screen at a time.
		while (rows.getLastVisiblePosition() < rows.getCount() - 1) {
			rows.scrollListBy(rows.getHeight() / 2);
		}
		// The drag runs from 10 px above the bottom to 10 px below the top.
		drag(list, list.getHeight() - 10, 10);
	}

	/** Drags a finger down the list from its top, as a pull to refresh at the start of the list. */
	public static void pullDown(HdoldPullToRefreshListView list) {
		drag(list, 10, list.getHeight() - 10);
	}

	/** The number of data rows of a list with header or footer views. */
	public static int rows(ListView rows) {
		// The adapter is a HeaderViewListAdapter only when the list has header or footer views.
		// Otherwise the cast throws ClassCastException.
		return ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount();
	}
}
