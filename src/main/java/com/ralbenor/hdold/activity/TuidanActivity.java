/*
 * Confirmation screen that shows the refund amount from the "money" extra, prefixed with a ￥ sign.
 */
package com.ralbenor.hdold.activity;

import android.os.Message;

import com.ralbenor.hdold.R;

/**
 * 退单申请已提交
 */
public class TuidanActivity extends BaseActivity {

	@Override
	public void undateUI(Message msg) {
	}

	@Override
	public void initUI() {
		setContentView(R.layout.activity_tuidan);
		getTextView(R.id.tv_money).setText("￥" + getIntent().getStringExtra("money"));
	}

	@Override
	public void regUIEvent() {
	}
}
