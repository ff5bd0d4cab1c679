/*
 * Runs two screens that use no server and no login, so this class uses the plain Robolectric
 * runner instead of StandIn. The coupon screen must show its title and a toast saying there are no
 * coupons. The WeChat callback activity must be exported as resolved by the package manager and
 * must be finishing right after setup.
 */
package com.ralbenor.hdold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ralbenor.hdold.activity.YouhuiActivity;
import com.ralbenor.hdold.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

	@Test
	public void couponsShowTheirPageAndSayThereAreNone() {
		YouhuiActivity youhui = Robolectric.buildActivity(YouhuiActivity.class).setup().get();
		assertTrue(Ui.texts(youhui.getWindow().getDecorView()).contains("我的优惠劵"));
		assertEquals("您还没有优惠劵哦", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weChatCallbackReachesItsEntryScreen() {
		Intent callback = new Intent().setClassName("com.ralbenor.hdold", "com.ralbenor.hdold.wxapi.WXEntryActivity");
		// The exported flag is read from the activity info that the package manager resolves for
		// an explicit intent to the callback class.
		assertTrue(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(callback, 0).activityInfo.exported);
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, callback).setup().get().isFinishing());
	}
}
