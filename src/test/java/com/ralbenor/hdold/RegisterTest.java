/*
 * Covers sign-up and password reset by SMS code. The code button's background changes with whether
 * the typed number is accepted. A sent code starts a countdown that makes the button unclickable.
 * A wrong code is refused with the server's message, and the right one finishes the screen, so
 * logIn then works with the new account or password. server.smsCode gives the code the server
 * issued for a number, and both sign-up requests are checked to have used https.
 */
package com.ralbenor.hdold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.ralbenor.hdold.activity.FindPassWordActivity;
import com.ralbenor.hdold.activity.RegisterActivity;
import com.ralbenor.hdold.app.ApplicationContext;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends StandIn {

	@Test
	public void registersWithTheIssuedCodeAndLogsIn() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		Button code = register.findViewById(R.id.btn_code);
		// A number starting with 0 keeps btn_register_n_bg, and a number starting with 13 switches
		// the background to btn_buy_bg1.
		Ui.type(register, R.id.ed_phone, "03912345678");
		assertEquals(R.drawable.btn_register_n_bg, shadowOf(code.getBackground()).getCreatedFromResId());
		Ui.type(register, R.id.ed_phone, "13912345678");
		assertEquals(R.drawable.btn_buy_bg1, shadowOf(code.getBackground()).getCreatedFromResId());
		code.performClick();
		waitFor(() -> "验证码已发送到你的手机".equals(ShadowToast.getTextOfLatestToast()));
		// The label becomes a seconds countdown, and the button stays unclickable while it runs.
		assertTrue(code.getText().toString().matches("\\d+秒后重新获取"));
		assertFalse(code.isClickable());

		Ui.type(register, R.id.ed_pass, "secret1");
		// Prefixing x makes the code wrong while keeping the issued digits in it.
		Ui.type(register, R.id.ed_code, "x" + server.smsCode("13912345678"));
		register.register(null);
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		Ui.type(register, R.id.ed_code, server.smsCode("13912345678"));
		register.register(null);
		waitFor(register::isFinishing);
		// The success toast is read after the screen finishes, so it is the last toast shown.
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals("https", server.scheme("get_sms"));
		assertEquals("https", server.scheme("register"));

		logIn("13912345678", "secret1");
		assertTrue(ApplicationContext.getInstance().getStatic());
	}

	@Test
	public void setsANewPasswordByCode() {
		FindPassWordActivity find = Robolectric.buildActivity(FindPassWordActivity.class).setup().get();
		Ui.type(find, R.id.ed_phone, "13800138000");
		find.findViewById(R.id.btn_code).performClick();
		// The test waits until the server has issued a code for this number before typing it.
		waitFor(() -> server.smsCode("13800138000") != null);
		Ui.type(find, R.id.ed_code, server.smsCode("13800138000"));
		Ui.type(find, R.id.ed_newpass, "newpass");
		find.commit(null);
		waitFor(find::isFinishing);
		assertEquals("新密码设置成功", ShadowToast.getTextOfLatestToast());

		logIn("13800138000", "newpass");
		assertTrue(ApplicationContext.getInstance().getStatic());

		// The wenti dialog's confirm button dials 075512345678, not the 075500000000 hotline used
		// on the personal and order screens.
		find.findViewById(R.id.wenti).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		Intent call = shadowOf(find).getNextStartedActivity();
		assertEquals("tel:075512345678", call.getDataString());
	}
}
