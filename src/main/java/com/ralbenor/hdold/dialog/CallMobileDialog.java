/*
 * Confirmation dialog with a caller-given message. Cancel only closes it, while OK closes it and
 * then calls onSureClick, leaving the action itself to the caller.
 */
package com.ralbenor.hdold.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralbenor.hdold.R;

/**
 * Asks before calling: OK hands on to onSureClick, cancel only closes.
 */
public class CallMobileDialog extends Dialog {

	public interface OnSureClick {
		void onSureClick();
	}

	public CallMobileDialog(Context context, final OnSureClick click, String message) {
		super(context, R.style.my_dialog_style);
		setContentView(R.layout.dialog_call_mobile);
		((TextView) findViewById(R.id.alert_message)).setText(message);
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first means the dialog is gone before the callback runs, even if that
				// callback opens another screen.
				dismiss();
				click.onSureClick();
			}
		});
	}
}
