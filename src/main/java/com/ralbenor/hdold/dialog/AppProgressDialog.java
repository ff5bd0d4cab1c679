/*
 * Dialog in the app's style that shows one message line. The message view is looked up once, at
 * construction, and setMessage replaces its text.
 */
package com.ralbenor.hdold.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.ralbenor.hdold.R;

public class AppProgressDialog extends Dialog {

	private TextView define_progress_msg;

	public AppProgressDialog(Context context) {
		super(context, R.style.my_dialog_style);
		setContentView(R.layout.app_progress_dialog);
		define_progress_msg = (TextView) findViewById(R.id.define_progress_msg);
	}

	public void setMessage(String message) {
		define_progress_msg.setText(message);
	}
}
