/*
 * Declares empty shadows for TabHost, TabSpec, TabActivity and ActivityGroup that take the place
 * of Robolectric's own shadows for those classes, so calls reach the framework code. It also
 * declares one shadow for the SDK sandbox authority check that exists from API 34.
 */
package com.ralbenor.hdold;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Replace Robolectric's fake TabHost, TabActivity and ActivityGroup shadows, so that the real
 * framework code starts each tab's activity.
 */
public class RealTabShadows {

	/**
	 * With no methods declared, every TabHost call runs the framework code, while the class keeps
	 * ShadowViewGroup's base behaviour.
	 */
	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}

	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class ActivityGroupShadow extends ShadowActivity {
	}

	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false, minSdk = 34)
	public static class SandboxAuthorityShadow {
		/**
		 * Answering false for every intent means no activity start is treated as an SDK sandbox
		 * activity on API 34 and above.
		 */
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
