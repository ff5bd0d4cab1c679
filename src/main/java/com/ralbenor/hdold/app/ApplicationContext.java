/*
 * Process-wide state, set in statics when the application object is created: the login flag read
 * from preferences, the image cache folder, and the shared image loader with its display options.
 * Static helpers such as showToatWithShort and getVersionName use the stored instance, so they
 * work only after onCreate has run.
 */
package com.ralbenor.hdold.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ralbenor.hdold.utils.PreferenceUtil;

import java.io.File;

public class ApplicationContext extends Application {

	private static ApplicationContext instance;
	public static ImageLoader imageLoader;
	public static DisplayImageOptions options;
	/**
	 * 图片缓存目录
	 */
	public static String CACHE_DIR;
	private boolean isLogin;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// A key never written reads as "1", which counts as logged out; only the exact string
		// "true" counts as logged in.
		isLogin = PreferenceUtil.getStringValue(this, "islogin").equals("true");
		CACHE_DIR = new File(getCacheDir(), "images").getAbsolutePath();
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		imageLoader = ImageLoader.getInstance();
		// A loader that is already initialised is torn down first, so the new disk cache folder
		// and options take effect.
		if (imageLoader.isInited()) {
			imageLoader.destroy();
		}
		imageLoader.init(new ImageLoaderConfiguration.Builder(this)
				.diskCache(new UnlimitedDiskCache(new File(CACHE_DIR)))
				.defaultDisplayImageOptions(options).build());
	}

	public static ApplicationContext getInstance() {
		return instance;
	}

	/**
	 * The flag lives in memory only; setStatic does not write it back to preferences.
	 */
	public boolean getStatic() {
		return isLogin;
	}

	public void setStatic(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public static void showToatWithShort(String msg) {
		Toast.makeText(instance, msg, Toast.LENGTH_SHORT).show();
	}

	public static void closeKeybord(EditText editText, Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public static String getVersionName() {
		try {
			return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
