/*
 * Shows the account page. onResume switches between a login prompt and the logged-in panel using
 * the shared flag from ApplicationContext, and masks an 11-digit phone. Most actions check that
 * flag and, when logged in, open their screen unless isFastDoubleClick reports a rapid repeat.
 * Long-pressing a QQ text view offers one menu item that copies its text. call asks for
 * confirmation before dialing the support line.
 */
package com.ralbenor.hdold.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbenor.hdold.R;
import com.ralbenor.hdold.app.ApplicationContext;
import com.ralbenor.hdold.dialog.CallMobileDialog;
import com.ralbenor.hdold.utils.PreferenceUtil;
import com.ralbenor.hdold.view.RoundImageView;

public class MyActivity extends BaseActivity {
	
	TextView tv_phone,tv_qq1,tv_qq2;
	LinearLayout lin_yes;
	TextView tv_login;
	RoundImageView header_img;
	/**
	 * The android.text ClipboardManager, written through setText with plain text.
	 */
	private ClipboardManager cmb;
	
	@Override
	public void undateUI(Message msg) {
		
	}

	@Override
	public void initUI() {
		setContentView(R.layout.activity_my);
		cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		lin_yes = getLinearLayout(R.id.lin_yes);
		tv_phone = getTextView(R.id.tv_phone);
		header_img = (RoundImageView) findViewById(R.id.header_img);
		tv_login = (TextView) findViewById(R.id.tv_login);
		tv_qq1 = (TextView) findViewById(R.id.tv_qq1);
		tv_qq2 = (TextView) findViewById(R.id.tv_qq2);
		registerForContextMenu(tv_qq1);
		registerForContextMenu(tv_qq2);
	}
	
	/**
	 * Text of the QQ view last long-pressed. It is set in onCreateContextMenu and read when item 1
	 * is chosen, so the copy takes the view that opened the menu.
	 */
	String qqContent = "";
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
			menu.add(Menu.NONE, 1, 0, "复制QQ号");
			if (v instanceof TextView) {
				if (v != null) {
					qqContent = ((TextView) v).getText().toString().trim();
				}
			}
			super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			if (cmb != null) {
				cmb.setText(qqContent);
			}
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void regUIEvent() {
	}
	
	public void youhui(View v){
		// Logged-out users get a toast instead of the screen; collect and address use the same
		// guard.
		if (!ApplicationContext.getInstance().getStatic()) {
			showToatWithShort("你还没登录账号哦");
		} else {
			if (!isFastDoubleClick()) {
				startActivity(YouhuiActivity.class);
			}
		}
	}
	
	
	public void collect(View v) {
		if (!ApplicationContext.getInstance().getStatic()) {
			showToatWithShort("你还没登录账号哦");
		} else {
			if (!isFastDoubleClick()) {
				startActivity(CollectActivity.class);
			}
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return, so a login done in LoginsActivity or a logout is shown at once.
		if(!ApplicationContext.getInstance().getStatic()){
			tv_login.setVisibility(View.VISIBLE);
			lin_yes.setVisibility(View.GONE);
		}else{
			tv_login.setVisibility(View.GONE);
			lin_yes.setVisibility(View.VISIBLE);
			// Example: "13812345678" shows as "138****5678", keeping the first 3 and last 4
			// digits. Any other length is shown as stored.
			if(PreferenceUtil.getStringValue(this, "mobile_phone").length()==11){
				String text_start = PreferenceUtil.getStringValue(this, "mobile_phone").substring(0, 3);
				String text_end = PreferenceUtil.getStringValue(this, "mobile_phone").substring(PreferenceUtil.getStringValue(this, "mobile_phone").length()-4,PreferenceUtil.getStringValue(this, "mobile_phone").length());
				tv_phone.setText(text_start+"****"+text_end);
			}else{
				tv_phone.setText(PreferenceUtil.getStringValue(this, "mobile_phone"));
			}
		}
		
	}
	
	/**
	 * Opens LoginsActivity, which finishes after signing in so onResume refreshes this page. It
	 * does nothing when already logged in.
	 */
	public void login(View v){
		if (!ApplicationContext.getInstance().getStatic()) {
			if(!isFastDoubleClick()){
				startActivity(LoginsActivity.class);
			}
		}
	}
	
	public void address(View v){
		if (!ApplicationContext.getInstance().getStatic()) {
			showToatWithShort("你还没登录账号哦");
		} else {
			if (!isFastDoubleClick()) {
				startActivity(MyAddressActivity.class);
			}
		}
	}
	
	
	public void help(View v) {
		if (!isFastDoubleClick()) {
			startActivity(SettingActivity.class);
		}
	}
	   
    /**
	 * 打电话
	 */
	public void call(View v){
		if(!isFastDoubleClick()){
     		// ACTION_CALL dials directly without the dialer screen, so the dialog is the only
     		// confirmation. It needs the CALL_PHONE permission.
     		CallMobileDialog dialog = new CallMobileDialog(this, new CallMobileDialog.OnSureClick() {
				@Override
				public void onSureClick() {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:075500000000"));
	            	startActivity(intent);
				}
			}, "是否拨打客服热线\n0755-00000000");
     		dialog.show();
     	}
	}

}
