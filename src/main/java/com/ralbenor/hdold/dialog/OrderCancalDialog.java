/*
 * Dialog with a text box for a reason. Cancel closes it; OK closes it and passes the typed text,
 * trimmed of surrounding whitespace, to onSureClick. An empty box gives an empty string, so any
 * check for a missing reason is up to the callback.
 */
package com.ralbenor.hdold.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.ralbenor.hdold.R;

/**
 * Asks for the refund reason; OK hands it on to onSureClick.
 */
public class OrderCancalDialog extends Dialog {

	public interface OnClick {
		void onSureClick(String reason);
	}

	public OrderCancalDialog(Context context, final OnClick click) {
		super(context, R.style.my_dialog_style);
		setContentView(R.layout.dialog_cancalorder);
		final EditText et_content = (EditText) findViewById(R.id.et_content);
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				click.onSureClick(et_content.getText().toString().trim());
			}
		});
	}
}
