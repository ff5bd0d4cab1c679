/*
 * Abstract base for FragmentActivity screens. onCreate builds shared helpers (AQuery, resources,
 * inflater, a Handler and one Message), then calls initUI and then regUIEvent, so views looked up
 * in initUI exist before events are wired to them. initUI runs inside onCreate, so the views it
 * needs must already be in the content view by then. Handler messages reach the subclass's
 * undateUI through a weak reference. The class also provides one reusable progress dialog, one
 * reusable Toast, null-tolerant view helpers, typed findViewById shortcuts and MobclickAgent
 * session calls in onResume and onPause.
 */
package com.ralbenor.hdold.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.ralbenor.hdold.dialog.AppProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public abstract class FragmentBaseActivity extends FragmentActivity {

	/**
	 * 防止快速点击
	 * 
	 */
	private static long lastClickTime;

	/**
	 * Returns true when called less than 500 ms after the last call that returned false, and only
	 * false results update the timestamp. With calls at 0, 300 and 600 ms, the results are false,
	 * true and false. The first call returns false because lastClickTime starts at 0.
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	public AQuery aq;
	public Resources res;
	public LayoutInflater inflater;
	private String TAG;
	public MyHandler handler;
	/**
	 * Obtained once in onCreate and again in onLowMemory, and shared through this public field.
	 */
	public Message msg;
	public AppProgressDialog pd;
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Creates the dialog once per activity. Cancelable and the message are set on every call, so
	 * each caller's settings replace the previous ones.
	 */
	public void showProgressDialog(String message, boolean cancelable) {
		if (pd == null) {
			pd = new AppProgressDialog(this);

			pd.setCanceledOnTouchOutside(false);
		}
		pd.setCancelable(cancelable);
		pd.setMessage(message);
		pd.show();
	}

	public void dimissProgressDialog() {
		if (pd != null) {
			if (pd.isShowing()) {
				pd.dismiss();
			}
		}

	}

	/**
	 * Unlike dimissProgressDialog, this uses Dialog.cancel, which also notifies any cancel
	 * listener.
	 */
	public void cancelProgressDialog() {
		if (pd != null) {
			if (pd.isShowing()) {
				pd.cancel();
			}
		}

	}

	/**
	 * Static, and holds the activity only weakly, so queued messages do not keep a finished
	 * activity in memory.
	 */
	public static class MyHandler extends Handler {
		WeakReference<FragmentBaseActivity> mActivity;

		MyHandler(FragmentBaseActivity fragmentBaseActivity) {
			mActivity = new WeakReference<FragmentBaseActivity>(
					fragmentBaseActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			FragmentBaseActivity activity = mActivity.get();
			// the activity may already have been collected
			if (activity != null) {
				activity.undateUI(msg);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The runtime subclass name, which printError uses as the log tag.
		TAG = this.getClass().getName();
		handler = new MyHandler(this);
		msg = handler.obtainMessage();
		aq = new AQuery(this);
		res = getResources();
		inflater = getLayoutInflater();
		initUI();
		regUIEvent();

	}

	public abstract void undateUI(Message msg);

	public abstract void initUI();

	public abstract void regUIEvent();

	public void printError(String message) {
		if (message != null) {
			Log.e(TAG, message);
		}
	}

	/**
	 * Returns an empty string instead of throwing when the id is not found.
	 */
	public String getResStr(int id) {
		try {
			return getResources().getString(id);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	public void back(View v) {
		finish();
	}

	public ExpandableListView getExpandableListView(int id) {
		return (ExpandableListView) findViewById(id);
	}

	public TextView getTextView(int id) {
		return (TextView) findViewById(id);
	}

	public RadioButton getRadioButton(int id) {
		return (RadioButton) findViewById(id);
	}

	public RadioGroup getRadioGroup(int id) {
		return (RadioGroup) findViewById(id);
	}

	public EditText getEditText(int id) {
		return (EditText) findViewById(id);
	}

	public Button getButton(int id) {
		return (Button) findViewById(id);
	}

	public WebView getWebView(int id) {
		return (WebView) findViewById(id);
	}

	public void startActivity(Class<?> cls) {

		// Starts the activity from the application context instead of this activity.
		this.startActivity(new Intent(this.getApplicationContext(), cls));

	}

	public ImageButton getImageButton(int id) {
		return (ImageButton) findViewById(id);
	}

	public ImageView getImageView(int id) {
		return (ImageView) findViewById(id);
	}

	public ListView getListView(int id) {
		return (ListView) findViewById(id);
	}

	public ViewPager getViewPager(int id) {
		return (ViewPager) findViewById(id);
	}

	public LinearLayout getLinearLayout(int id) {
		return (LinearLayout) findViewById(id);
	}

	public RelativeLayout getRelativeLayout(int id) {
		return (RelativeLayout) findViewById(id);
	}

	public String getEditTextString(EditText e) {
		if (e == null) {
			return "";
		}
		return e.getText().toString().trim();
	}

	public void hideView(View v) {
		if (v != null) {
			v.setVisibility(View.GONE);
		}
	}
	
	public void hideViewHasSpace(View v) {
		if (v != null) {
			v.setVisibility(View.INVISIBLE);
		}
	}

	public void showView(View v) {
		if (v != null) {
			v.setVisibility(View.VISIBLE);
		}
	}

	public void enableView(View v) {
		if (v != null) {
			v.setEnabled(false);
		}
	}

	public void disableView(View v) {
		if (v != null) {
			v.setEnabled(true);
		}
	}

	/**
	 * One Toast is shared by both show methods, so a new message replaces the text on screen
	 * instead of queuing another toast.
	 */
	private Toast t;

	public void showToatWithShort(String msg) {
		if (t == null) {
			t = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
		}
		// The duration is set on every call because the short and long methods share the same
		// Toast.
		t.setDuration(Toast.LENGTH_SHORT);
		t.setText(msg);
		t.show();
	}

	public void showToatWithLong(String msg) {
		if (t == null) {
			t = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG);
		}
		t.setDuration(Toast.LENGTH_LONG);
		t.setText(msg);
		t.show();
	}

	/**
	 * True for a null field or for text that is empty after trimming, such as "   ".
	 */
	public boolean checkEditContentIsNull(EditText et) {
		if (et == null) {
			return true;
		}
		return getEditTextString(et).equals("");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onLowMemory() {

		// Rebuilds the resource, inflater, handler and message fields, then runs initUI and
		// regUIEvent a second time.
		res = getResources();
		inflater = getLayoutInflater();
		handler = new MyHandler(this);
		msg = handler.obtainMessage();
		initUI();
		regUIEvent();
		super.onLowMemory();
	}

}
