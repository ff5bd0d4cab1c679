/*
 * Dialog that hosts a caller-built view under a title. setViewAndTitle adds the view to
 * ll_dialog_Group and returns the dialog for chaining. Cancel only closes it; OK closes it and
 * then calls onSureClick. Each call adds one more view, and a view that already has a parent
 * cannot be added.
 */
package com.ralbenor.hdold.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbenor.hdold.R;

/**
 * Shows a given view under a title; OK calls onSureClick and closes.
 */
public class BigDealDialog extends Dialog {

	public interface OnBtnSureClick {
		void onSureClick();
	}

	public BigDealDialog(Context context, final OnBtnSureClick click) {
		super(context, R.style.my_dialog_style);
		setContentView(R.layout.dialog_bigdeal);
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
				click.onSureClick();
			}
		});
	}

	public BigDealDialog setViewAndTitle(View view, String title) {
		((TextView) findViewById(R.id.title)).setText(title);
		((LinearLayout) findViewById(R.id.ll_dialog_Group)).addView(view);
		return this;
	}
}
