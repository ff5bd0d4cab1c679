/*
 * Signs a user in with phone number and password. login checks both fields and posts them to the
 * login endpoint. On a response whose code is "1", saveInfo stores the returned account data and
 * sends message 291, which undateUI handles by marking the session logged in and opening
 * MainActivity. The eye icon switches the password between masked and plain text, and initUI
 * prefills the last stored phone.
 */
package com.ralbenor.hdold.activity;

import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralbenor.hdold.R;
import com.ralbenor.hdold.app.ApplicationContext;
import com.ralbenor.hdold.utils.HttpUtil;
import com.ralbenor.hdold.utils.PreferenceUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	private ImageView iv_pass;
	private EditText ed_phone,ed_pass;
	/**
	 * True while the password shows as plain text; starts false to match the masked field and the
	 * pass_no_img icon set in initUI.
	 */
	private boolean isming =false;
	
	@Override
	public void undateUI(Message msg) {
		switch (msg.what) {
		case 291:
			cancelProgressDialog();
			//登陆成功
			ApplicationContext.getInstance().setStatic(true);
			PreferenceUtil.setStringValue(this, "islogin", "true");
			startActivity(MainActivity.class);
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void initUI() {
		setContentView(R.layout.activity_login);
		ed_phone = getEditText(R.id.ed_phone);
		ed_pass = getEditText(R.id.ed_pass);
		
		iv_pass = getImageView(R.id.iv_pass);
		iv_pass.setBackgroundResource(R.drawable.pass_no_img);
		// A stored phone equal to "1" is treated as no saved phone, so the field stays empty. Any
		// other value, such as the phone saveInfo writes after a login, is prefilled.
		if(!PreferenceUtil.getStringValue(this, "mobile_phone").equals("1")){
			ed_phone.setText(PreferenceUtil.getStringValue(this, "mobile_phone"));
		}
	}

	@Override
	public void regUIEvent() {
		
		iv_pass.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap flips the field between PasswordTransformationMethod (masked) and
				// HideReturnsTransformationMethod (plain), keeping the icon and isming in step.
				if(isming){
					iv_pass.setBackgroundResource(R.drawable.pass_no_img);
					ed_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
					isming=false;
				}else{
					iv_pass.setBackgroundResource(R.drawable.pass_yes_img);
					ed_pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					isming=true;
				}
			}
		});
	}
	
	
	/**
	 * The phone is checked before the password, so only the first empty field gets the toast and
	 * focus. No request is sent until both are non-empty.
	 */
	public void login(View v){
		if(getEditTextString(ed_phone).equals("")){
			showToatWithShort("请输入手机号码");
			ed_phone.requestFocus();
		}else if (getEditTextString(ed_pass).equals("")) {
			showToatWithShort("请输入密码");
			ed_pass.requestFocus();
		}else {
			RequestParams params = new RequestParams();
			params.put("username",getEditTextString(ed_phone));
			params.put("password",getEditTextString(ed_pass));
			HttpUtil.getClient().post("https://api.example/api/login", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							// The dialog opens as the request starts, and onFinish dismisses it
							// after either success or failure.
							showProgressDialog("正在登录...", false);
						};

						@Override
						public void onFinish() {
							super.onFinish();
							dimissProgressDialog();
						};

						@Override
						public void onFailure(Throwable e, JSONObject errorResponse) {
							super.onFailure(e, errorResponse);
							showToatWithShort("请求失败");
						}

						@Override
						public void onSuccess(JSONObject response) {
							super.onSuccess(response);
							if (response != null) {
								try {
									// Only code "1" counts as success; any other code shows the
									// server's msg. A missing code or msg throws JSONException,
									// which is only printed.
									if(response.getString("code").equals("1")){
										showToatWithShort("登录成功");
										saveInfo(response);
									}else{
										showToatWithShort(response.getString("msg"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
		}
	}
	
	/**
	 * Message 291 is sent only after all six keys are written. A missing field throws before it,
	 * which stops the login while the keys already written stay stored.
	 */
	private void saveInfo(JSONObject response) {
		try {
			JSONObject json = response.getJSONObject("data");
			PreferenceUtil.setStringValue(getApplicationContext(), "account",json.getString("account"));
			PreferenceUtil.setStringValue(getApplicationContext(), "recommend_code",json.getString("recommend_code"));
			PreferenceUtil.setStringValue(getApplicationContext(), "mobile_phone",getEditTextString(ed_phone));
			PreferenceUtil.setStringValue(getApplicationContext(), "avatar",json.getString("avatar"));
			PreferenceUtil.setStringValue(getApplicationContext(), "token",json.getString("token"));
			PreferenceUtil.setStringValue(getApplicationContext(), "user_id",json.getString("user_id"));
			handler.sendEmptyMessage(291);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void Register(View v){
		startActivity(RegisterActivity.class);
	}
	
	public void FindPassWord(View v){
		startActivity(FindPassWordActivity.class);
	}
}
