/*
 * Base for fragments: it builds their screen once the host activity exists and offers the same
 * helpers as the activities, namely view lookup inside the fragment's own view, a reused progress
 * dialog and a reused toast.
 */
package com.ralbenor.hdold.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralbenor.hdold.dialog.AppProgressDialog;

/**
 * Base of the order fragments: initUI() and then regUIEvent() run once the fragment's view exists.
 */
public abstract class BaseFragmentActivity extends Fragment {

	public AppProgressDialog pd;
	private Toast t;

	public abstract void undateUI(Message msg);

	public abstract void initUI();

	public abstract void regUIEvent();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initUI runs before regUIEvent, so listeners can be attached to the views that initUI set
		// up.
		initUI();
		regUIEvent();
	}

	public View findViewById(int id) {
		// getView() is null before onCreateView returns and after the view is destroyed, so
		// lookups work from initUI onward.
		return getView().findViewById(id);
	}

	public LinearLayout getLinearLayout(int id) {
		return (LinearLayout) findViewById(id);
	}

	public static boolean isFastDoubleClick() {
		return FragmentBaseActivity.isFastDoubleClick();
	}

	public void showProgressDialog(String message, boolean cancelable) {
		// One dialog per fragment, created on first use; later calls only change its cancelable
		// flag and its message.
		if (pd == null) {
			pd = new AppProgressDialog(getActivity());
			pd.setCanceledOnTouchOutside(false);
		}
		pd.setCancelable(cancelable);
		pd.setMessage(message);
		pd.show();
	}

	public void dimissProgressDialog() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	public void showToatWithShort(String msg) {
		if (t == null) {
			// A single toast is reused, so a new message replaces the one on screen instead of
			// queueing behind it.
			t = Toast.makeText(getActivity().getApplicationContext(), "", Toast.LENGTH_SHORT);
		}
		t.setText(msg);
		t.show();
	}
}
