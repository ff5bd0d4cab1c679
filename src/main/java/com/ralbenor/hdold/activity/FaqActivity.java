/*
 * Shows the static FAQ layout; it handles no events and no messages.
 */
package com.ralbenor.hdold.activity;

import android.os.Message;

import com.ralbenor.hdold.R;

public class FaqActivity extends BaseActivity {

	@Override
	public void undateUI(Message msg) {
		
	}

	@Override
	public void initUI() {
		setContentView(R.layout.activity_faq);
	}

	@Override
	public void regUIEvent() {
		
	}
	
}
