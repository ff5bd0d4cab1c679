/*
 * Registers an account by mobile number. Typing a full 11-digit number that matches the phone
 * pattern switches the code button's look. Tapping it starts a 60-second countdown and posts the
 * number to the SMS endpoint. While the countdown runs, each tick keeps the button unclickable and
 * shows the seconds left; at the end it re-enables the button. register checks the fields in a
 * fixed order before posting them, and onDestroy cancels the countdown.
 */
package com.ralbenor.hdold.activity;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralbenor.hdold.R;
import com.ralbenor.hdold.utils.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity{
	private EditText ed_phone;
	private EditText ed_code;
	private EditText ed_pass;
	private EditText ed_yaoqing;
	private Button btn_code;
	private ImageView iv_pass;
	/**
	 * Total 60000 ms with a tick every 1000 ms; one timer is reused for every send.
	 */
	private TimeCount time = new TimeCount(60000, 1000);
	/**
	 * True while the password is shown in plain text; flipped by the eye icon.
	 */
	private boolean isming = false;
	@Override
	public void undateUI(Message msg) {
		
	}

	@Override
	public void initUI() {
		setContentView(R.layout.activity_register);
		ed_phone = getEditText(R.id.ed_phone);
		ed_code = getEditText(R.id.ed_code);
		ed_pass = getEditText(R.id.ed_pass);
		ed_yaoqing = getEditText(R.id.ed_yaoqing);
		btn_code = getButton(R.id.btn_code);
		iv_pass = getImageView(R.id.iv_pass);
		btn_code.setBackgroundResource(R.drawable.btn_register_n_bg);
		iv_pass.setBackgroundResource(R.drawable.pass_no_img);
	}

	@Override
	public void regUIEvent() {
		ed_phone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only the button's look changes here; clickability is handled by the countdown,
				// not by this check.
				if(s.length() == 11){
					if(isIegalPhoneNumber(s.toString())){
						btn_code.setBackgroundResource(R.drawable.btn_buy_bg1);
						btn_code.setTextColor(getResources().getColor(R.color.white));
					}else{
						btn_code.setBackgroundResource(R.drawable.btn_register_n_bg);
					}
				}else{
					btn_code.setBackgroundResource(R.drawable.btn_register_n_bg);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		btn_code.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the length is checked here, not the pattern; the countdown starts before
				// the request, so it runs whatever the server replies.
				if(ed_phone.getText().length() == 11){
					time.start();
					sendCode(ed_phone.getText().toString());
				}
				
			}
		});
		iv_pass.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Toggles between masked and plain password text and keeps the icon in step with
				// isming.
				if(isming){
					iv_pass.setBackgroundResource(R.drawable.pass_no_img);
					ed_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
					isming = false;
				}else{
					iv_pass.setBackgroundResource(R.drawable.pass_yes_img);
					ed_pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					isming = true;
				}
			}
		});
	}
	
	private void sendCode(final String phone) {
		RequestParams params = new RequestParams();
		params.put("mobile", phone);
		// The server signals success with code "1"; for any other code, its msg text is shown to
		// the user.
		HttpUtil.getClient().post("https://shop.example/api/get_sms", params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				showProgressDialog("请稍候", false);
			}
			@Override
			public void onFinish() {
				super.onFinish();
				dimissProgressDialog();
			}
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				if(response != null){
					try {
						// A missing code or msg field throws JSONException, which is only printed,
						// so nothing is shown.
						if(response.getString("code").equals("1")){
							showToatWithShort("验证码已发送到你的手机");
						}else{
							showToatWithShort(response.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				showToatWithShort("请求失败");
			}
		});
	}

	/**
	 * 验证手机格式
	 */
	public boolean isIegalPhoneNumber(String number) {
		// The pattern must match the whole input: 11 digits with a nonzero first one, so
		// "10000000000" passes and "01234567890" fails.
		String num = "[1-9][0-9]{10}";
		Pattern p = Pattern.compile(num);
		Matcher m = p.matcher(number);
		return m.matches();
	}
	
	/**
	 * 注册
	 */
	public void register(View v){
		// Checks run in order and stop at the first failure, focusing that field; for example, a
		// five-character password passes the empty check and fails the length check.
		if(getEditTextString(ed_phone).equals("")){
			showToatWithShort("请输入手机号码");
			ed_phone.requestFocus();
		}else if(getEditTextString(ed_code).equals("")){
			showToatWithShort("请输入验证码");
			ed_code.requestFocus();
		}else if(getEditTextString(ed_pass).equals("")){
			showToatWithShort("请输入密码");
			ed_pass.requestFocus();
		}else if(ed_pass.getText().length()<6){
			showToatWithShort("密码长度不得小于6位");
			ed_pass.requestFocus();
		}else{
			RequestParams params = new RequestParams();
			params.put("mobile", getEditTextString(ed_phone));
			params.put("password", getEditTextString(ed_pass));
			params.put("code", getEditTextString(ed_code));
			// The invitation code is optional and is sent only when the field is not empty.
			if(!getEditTextString(ed_yaoqing).equals("")){
				params.put("recommend_code", getEditTextString(ed_yaoqing));
			}
			HttpUtil.getClient().post("https://shop.example/api/register", params, new JsonHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
					showProgressDialog("正在注册...", false);
				}
				@Override
				public void onFinish() {
					super.onFinish();
					dimissProgressDialog();
				}
				@Override
				public void onSuccess(JSONObject response) {
					super.onSuccess(response);
					if(response != null){
						try {
							// Code "1" means the account was created, and the screen closes;
							// otherwise the server's msg is shown and the form stays.
							if(response.getString("code").equals("1")){
								showToatWithShort("注册成功");
								finish();
							}else{
								showToatWithShort(response.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
				@Override
				public void onFailure(Throwable e, JSONObject errorResponse) {
					super.onFailure(e, errorResponse);
					showToatWithShort("请求失败");
				}
			});
		}
	}
	
	
	@Override
	protected void onDestroy() {
		// Stops pending ticks so they do not touch the button after the activity is gone.
		time.cancel();
		super.onDestroy();
	}

	class TimeCount extends CountDownTimer{
		 
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
		}

		@SuppressLint("NewApi")
		@Override
		public void onFinish() {//计时完毕时触发
			btn_code.setClickable(true);
			btn_code.setText("点击获取验证码");
			btn_code.setBackgroundResource(R.drawable.btn_buy_bg1);
			btn_code.setTextColor(getResources().getColor(R.color.white));
		}
        
		@SuppressLint("NewApi")
		@Override
		public void onTick(long millisUntilFinished){//计时过程显示
			btn_code.setClickable(false);
			btn_code.setBackgroundResource(R.drawable.btn_register_n_bg);
			// Shows whole seconds left: 59000 ms remaining gives 59, because of integer division.
			btn_code.setText(String.format(getResStr(R.string.daojishi), millisUntilFinished/1000));
		}
	}
}
