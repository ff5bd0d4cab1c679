package com.ralbenor.hdold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.ralbenor.hdold.activity.HomeActivity;
import com.ralbenor.hdold.activity.MainActivity;
import com.ralbenor.hdold.activity.MyActivity;
import com.ralbenor.hdold.activity.OrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startsOnHomeAndSwitchesTabs() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(3, main.getTabHost().getTabWidget().getTabCount());
		assertTrue(current(main) instanceof HomeActivity);

		// A tab button click swaps the child activity that the LocalActivityManager reports as
		// current; the test checks this by the current activity's class.
		main.findViewById(R.id.btn_order).performClick();
		assertTrue(current(main) instanceof OrderActivity);

		main.findViewById(R.id.btn_my).performClick();
		Activity my = current(main);
		assertTrue(my instanceof MyActivity);
		// This test never logs in, and it expects tv_login to be shown and lin_yes to be hidden.
		assertEquals(View.VISIBLE, my.findViewById(R.id.tv_login).getVisibility());
		assertEquals(View.GONE, my.findViewById(R.id.lin_yes).getVisibility());
	}

	@Test
	public void backTwiceLeaves() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Only ACTION_DOWN events are sent. The first one shows the toast and leaves the activity
		// running. The second, sent right away, finishes it.
		main.dispatchKeyEvent(back);
		assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(back);
		assertTrue(main.isFinishing());
	}

	/**
	 * Returns the activity shown in the selected tab.
	 */
	private static Activity current(MainActivity main) {
		return main.getLocalActivityManager().getCurrentActivity();
	}
}
