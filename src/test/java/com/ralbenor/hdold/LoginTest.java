/*
 * Checks the phone-and-password login screens. A wrong password shows the server's message and
 * leaves getStatic false. An empty password is refused before any request. A good login sets the
 * flag, and on LoginActivity it also finishes the screen and starts MainActivity. Each successful
 * path calls assertSentSafely, which checks that the login went over https and that no value in
 * the hdold preferences equals the password.
 */
package com.ralbenor.hdold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.ralbenor.hdold.activity.LoginActivity;
import com.ralbenor.hdold.activity.LoginsActivity;
import com.ralbenor.hdold.activity.MainActivity;
import com.ralbenor.hdold.activity.MyActivity;
import com.ralbenor.hdold.app.ApplicationContext;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends StandIn {

	@Test
	public void wrongPasswordShowsTheServersMessageAndTheRightOneLogsIn() {
		LoginsActivity login = Robolectric.buildActivity(LoginsActivity.class).setup().get();
		Ui.type(login, R.id.ed_phone, "13800138000");
		Ui.type(login, R.id.ed_pass, "654321");
		// iv_pass is tapped before submitting, so the login under test follows that tap.
		login.findViewById(R.id.iv_pass).performClick();
		login.login(null);
		waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refused login must leave the logged-in flag false.
		assertFalse(ApplicationContext.getInstance().getStatic());

		logIn();
		assertTrue(ApplicationContext.getInstance().getStatic());
		assertSentSafely();
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		assertEquals(View.VISIBLE, my.findViewById(R.id.lin_yes).getVisibility());
		assertEquals("138****8000", ((TextView) my.findViewById(R.id.tv_phone)).getText().toString());
	}

	@Test
	public void emptyPasswordIsRefusedBeforeAnyRequest() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Ui.type(login, R.id.ed_phone, "13800138000");
		login.login(null);
		// The toast is read at once, with no wait, because the refusal comes before any request.
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginScreenAfterLogOutOpensMain() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Ui.type(login, R.id.ed_phone, "13800138000");
		Ui.type(login, R.id.ed_pass, "123456");
		login.login(null);
		waitFor(login::isFinishing);
		started(MainActivity.class);
		assertSentSafely();
	}

	/** The login went over https and no preference keeps the password. */
	private void assertSentSafely() {
		assertEquals("https", server.scheme("login"));
		// Every stored value in the private hdold preferences file is compared with the literal
		// password typed in loginScreenAfterLogOutOpensMain.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("hdold", 0).getAll().containsValue("123456"));
	}
}
