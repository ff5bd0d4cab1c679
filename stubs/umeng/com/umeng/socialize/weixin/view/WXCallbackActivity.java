// Stand-in for the Umeng social SDK's WeChat callback screen (the WeChat sign-in and share service, not served): it finishes at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unlike Umeng's screen, no WeChat response is handled before closing.
		finish();
	}
}
