/*
 * Checks the settings and feedback screens. Logging out finishes MainActivity, starts
 * LoginActivity, clears the logged-in flag and stores islogin as the string "false". The image
 * cache size is shown in megabytes with one decimal, and clearing it empties the cache directory.
 * A newer version offers its download through a VIEW intent. Feedback is refused until both
 * content and contact are filled in, then posted over https.
 */
package com.ralbenor.hdold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralbenor.hdold.activity.FeedbackActivity;
import com.ralbenor.hdold.activity.LoginActivity;
import com.ralbenor.hdold.activity.MainActivity;
import com.ralbenor.hdold.activity.SettingActivity;
import com.ralbenor.hdold.app.ApplicationContext;
import com.ralbenor.hdold.utils.PreferenceUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingTest extends StandIn {

	@Test
	public void logOutEndsAtTheLoginScreen() {
		logIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(View.VISIBLE, setting.findViewById(R.id.loginout).getVisibility());
		setting.loginout(null);
		// Logout must finish the MainActivity built before it, so that instance is kept to wait
		// on.
		waitFor(main::isFinishing);
		started(LoginActivity.class);
		assertFalse(ApplicationContext.getInstance().getStatic());
		// The preference holds the string "false", read through PreferenceUtil, not a boolean.
		assertEquals("false", PreferenceUtil.getStringValue(main, "islogin"));
	}

	@Test
	public void measuresAndClearsTheImageCache() throws Exception {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		TextView size = setting.findViewById(R.id.tv_cache);
		// With nothing cached, the size reads 0.0M, and clear shows the no-cache toast right away.
		waitFor(() -> size.getText().toString().equals("0.0M"));
		setting.clear(null);
		assertEquals("暂无缓存", ShadowToast.getTextOfLatestToast());

		File dir = new File(ApplicationContext.CACHE_DIR, "pictures");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "p1.png"))) {
			// 100 KiB is 102400 bytes, that is 0.09765625 MB, which shows as 0.1M with one
			// decimal.
			out.write(new byte[100 * 1024]);
		}
		// A new screen is built after the file is written, so its measurement includes that file.
		SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		TextView sizeAgain = again.findViewById(R.id.tv_cache);
		waitFor(() -> sizeAgain.getText().toString().equals("0.1M"));
		pause();
		again.clear(null);
		waitFor(() -> sizeAgain.getText().toString().equals("0.0M"));
		assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
		// After clearing, CACHE_DIR itself has no entries, so the pictures folder is gone as well
		// as p1.png.
		assertEquals(0, new File(ApplicationContext.CACHE_DIR).list().length);
	}

	@Test
	public void newerVersionOffersTheDownload() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.check(null);
		// The dialog may exist before its content is in place, so the wait also requires
		// alert_message to be found.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.alert_message) != null);
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// All texts of the dialog are compared as one list: the version message, the later choice
		// and the update choice.
		assertEquals("[检测到有新版本 V1.1,是否更新, 以后再说, 立即更新]", Ui.texts(dialog).toString());
		dialog.findViewById(R.id.btn_sure).performClick();
		Intent download = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// The download link is the plain http URL the server supplied for version 1.1.
		assertEquals("http://shop.example/download/hdold-1.1.apk", download.getDataString());
	}

	@Test
	public void feedbackNeedsBothFieldsAndReachesTheShop() throws Exception {
		logIn();
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		Ui.type(feedback, R.id.ed_content, "希望增加夜间模式");
		feedback.commit(null);
		// Content alone is refused with a toast asking for contact details.
		assertEquals("请填写你的联系方式", ShadowToast.getTextOfLatestToast());
		Ui.type(feedback, R.id.ed_contact, "13800138000");
		feedback.commit(null);
		waitFor(feedback::isFinishing);
		// The first item that server.feedback returns must carry the typed content.
		assertEquals("希望增加夜间模式", server.feedback().getJSONObject(0).getString("content"));
		assertEquals("https", server.scheme("account/feedback/opinion_add"));
	}
}
