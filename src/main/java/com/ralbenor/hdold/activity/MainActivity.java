/*
 * Hosts HomeActivity, OrderActivity and MyActivity as tabs of a TabHost, switched by a custom
 * bottom bar of three buttons. initTabIntent binds the buttons and intents, setTabContent adds one
 * tab per button tagged with that button's id, and onTabClicked switches tabs by the clicked
 * view's id. While alive it listens for EXIT_ACTION, which logs the user out and returns to
 * LoginActivity. Two back presses within two seconds are needed to close it.
 */
package com.ralbenor.hdold.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbenor.hdold.R;
import com.ralbenor.hdold.app.ApplicationContext;
import com.ralbenor.hdold.utils.PreferenceUtil;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends TabActivity {
	
	private TabHost tabHost;
    private Intent home;
    private Intent order;
    private Intent my;
    private Button[] btns = new Button[3];
    private int currentIndex = 0;  //当前正在被选中的按钮编号(position)
    private ExitReceiver exit;
    LinearLayout ll_tab_bottom;
    
    /**
     * 退出应用程序广播
     */
    public static final String EXIT_ACTION = "com.ralbenor.hdold.exit";
    TextView tv_unread_count;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		tv_unread_count = (TextView) findViewById(R.id.tv_unread_count);
		// initTabIntent must run first, because setTabContent reads the buttons and intents it
		// fills in.
		initTabIntent();
		setTabContent();
		
		btns[0].setSelected(true);
		onTabClicked(btns[0]);
		
		exit = new ExitReceiver();
		IntentFilter ift = new IntentFilter(EXIT_ACTION);
		registerReceiver(exit, ift);
		             
	}
    
    private void setTabContent() {
	   tabHost = getTabHost();
	   // Tab tags are the button ids as strings, so onTabClicked can pick a tab from view.getId()
	   // alone.
	   tabHost.addTab(tabHost.newTabSpec(btns[0].getId()+"").setContent(home)
			   .setIndicator(btns[0].getId()+""));
	   tabHost.addTab(tabHost.newTabSpec(btns[1].getId()+"").setContent(order)
			   .setIndicator(btns[1].getId()+""));
	   tabHost.addTab(tabHost.newTabSpec(btns[2].getId()+"").setContent(my)
			   .setIndicator(btns[2].getId()+""));
    }

	private void initTabIntent() {
		
		ll_tab_bottom = (LinearLayout) findViewById(R.id.ll_tab_bottom);
		// Alpha 220 out of 255 leaves the bar background mostly opaque.
		ll_tab_bottom.getBackground().setAlpha(220);
		
		btns[0] = (Button) findViewById(R.id.btn_home);
		btns[1] = (Button) findViewById(R.id.btn_order);
		btns[2] = (Button) findViewById(R.id.btn_my);
		
		home = new Intent(this,HomeActivity.class);
        order = new Intent(this,OrderActivity.class);
        my = new Intent(this,MyActivity.class);
		
	}
	
	
	public void onTabClicked(View view) {
		int index = 0;
		switch (view.getId()) {
		case R.id.btn_home:
			index = 0;
			break;
		case R.id.btn_order:
			index = 1;
			break;
		case R.id.btn_my:
			index = 2;
			break;
		
		default:
			break;
		}
		// Tapping the already-selected tab does nothing. Example: with currentIndex 0, tapping
		// btn_order gives index 1. That unselects btns[0], selects btns[1] and shows the tab
		// tagged with btn_order's id.
		if (currentIndex != index) {
			btns[currentIndex].setSelected(false);
			currentIndex = index;
			btns[currentIndex].setSelected(true);
			tabHost.setCurrentTabByTag(view.getId()+"");
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver from onCreate so it does not outlive this activity.
		if (exit != null) {
			unregisterReceiver(exit);
		}
	}
	
	/**
	 * Logs out: clears the shared flag and the stored token, marks islogin false, opens
	 * LoginActivity and closes the tab host.
	 */
	class ExitReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			//退出要清楚点什么
			ApplicationContext.getInstance().setStatic(false);
			PreferenceUtil.setStringValue(MainActivity.this, "islogin", "false");
			PreferenceUtil.setStringValue(MainActivity.this, "token", "");
			//跳转登陆
			startActivity(new Intent(MainActivity.this,LoginActivity.class));
			MainActivity.this.finish();
		}
	}
	

	
	private long oldTime = 0;
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			long currentTime = System.currentTimeMillis();
			// oldTime starts at 0, so the first back press always toasts. Example: a press at t
			// records t; another at t+1500 ms finishes, while one at t+2500 ms toasts again. Every
			// back key-down is consumed here.
			if (currentTime - oldTime > 2000) {
				Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
				oldTime = System.currentTimeMillis();
				return true;
			} else {
				finish();
				return true;
			}
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
	
	
}
