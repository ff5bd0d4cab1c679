/*
 * Shows a static after-sales service page from a layout, with no events or data loading.
 */
package com.ralbenor.hdold.activity;

import android.os.Message;

import com.ralbenor.hdold.R;

/**售后服务保障页面
 * @ClassName: SHFWActivity 
 */
public class SHFWActivity extends BaseActivity {
	

	@Override
	public void undateUI(Message msg) {
		
	}

	@Override
	public void initUI() {
		setContentView(R.layout.activity_shfw);
		
	}

	@Override
	public void regUIEvent() {
		
	}

}
