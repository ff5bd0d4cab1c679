/*
 * Covers the personal screen. Once logged in, it shows the phone number with its middle four
 * digits masked. A long press on the QQ field opens a one-item menu that copies the number to the
 * clipboard. The call action asks for confirmation before it starts an ACTION_CALL intent to the
 * hotline. Without a login, the address row only shows a toast and starts no activity.
 */
package com.ralbenor.hdold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbenor.hdold.activity.MyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MyTest extends StandIn {

	@Test
	public void showsTheMaskedPhoneCopiesQqAndDialsTheHotline() {
		logIn();
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		assertEquals("138****8000", ((TextView) my.findViewById(R.id.tv_phone)).getText().toString());

		my.findViewById(R.id.tv_qq2).performLongClick();
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// The dialog's list may not have its row laid out yet, so the test waits for exactly one
		// child before reading it.
		waitFor(() -> menu.getChildCount() == 1);
		assertEquals("复制QQ号", Ui.texts(menu).get(0));
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		ClipboardManager clipboard = (ClipboardManager) my.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard is read back through the system service, which proves the copy happened
		// rather than just the menu closing.
		assertEquals("800000002", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		my.call(null);
		// The dial intent is read only after the confirm button of the dialog opened by call is
		// pressed.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		Intent dial = shadowOf(my).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:075500000000", dial.getDataString());
	}

	@Test
	public void accountRowsNeedALogin() {
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		my.address(null);
		assertEquals("你还没登录账号哦", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(my).getNextStartedActivity());
	}
}
