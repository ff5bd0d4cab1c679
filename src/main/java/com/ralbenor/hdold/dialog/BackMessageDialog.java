/*
 * Two-button message dialog whose message and button labels come from the caller. Each button
 * closes the dialog before calling back. The left button, with id btn_cancel, calls onSureClick,
 * and the right one, btn_sure, calls oncalClick, so callers must match labels to callbacks by
 * position.
 */
package com.ralbenor.hdold.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralbenor.hdold.R;

/**
 * A message with two buttons: the left one calls onSureClick, the right one oncalClick.
 */
public class BackMessageDialog extends Dialog {

	public interface OnClick {
		void onSureClick();

		void oncalClick();
	}

	public BackMessageDialog(Context context, final OnClick click, String message, String left, String right) {
		super(context, R.style.my_dialog_style);
		setContentView(R.layout.dialog_back_message);
		((TextView) findViewById(R.id.alert_message)).setText(message);
		Button btn_left = (Button) findViewById(R.id.btn_cancel);
		Button btn_right = (Button) findViewById(R.id.btn_sure);
		btn_left.setText(left);
		btn_right.setText(right);
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				click.onSureClick();
			}
		});
		btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				click.oncalClick();
			}
		});
	}
}
