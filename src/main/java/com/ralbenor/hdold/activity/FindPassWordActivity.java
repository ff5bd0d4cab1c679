/*
 * Runs the forgotten-password flow: request an SMS code for a phone number, then send the phone,
 * code and new password to the server. A text watcher on the phone field gives the code button its
 * enabled look once exactly 11 characters match isIegalPhoneNumber. A click on that button starts
 * a 60-second TimeCount before sendCode posts. The countdown keeps the button unclickable and
 * shows the seconds left, and its onFinish restores the button. commit checks that the three
 * fields are not empty before posting, and closes the screen when the server answers with code
 * "1".
 */
package com.ralbenor.hdold.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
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
import android.widget.TextView;

import com.ralbenor.hdold.R;
import com.ralbenor.hdold.dialog.CallMobileDialog;
import com.ralbenor.hdold.utils.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPassWordActivity extends BaseActivity {
	private EditText ed_phone;
	private EditText ed_code;
	private EditText ed_newpass;
	private Button btn_code;
	private ImageView iv_pass;
	/**
	 * One timer instance serves every click, ticking about once a second for 60000 ms, and
	 * onDestroy cancels it.
	 */
	private TimeCount time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
	/**
	 * True while the new password shows as plain text; it starts false to match the pass_no_img
	 * icon set in initUI.
	 */
	private boolean isming = false;
	private TextView wenti;
	@Override
	public void undateUI(Message msg) {

	}

	@Override
	public void initUI() {
		setContentView(R.layout.activity_findpassword);
		ed_phone = getEditText(R.id.ed_phone);
		ed_code = getEditText(R.id.ed_code);
		ed_newpass = getEditText(R.id.ed_newpass);
		btn_code = getButton(R.id.btn_code);
		iv_pass = getImageView(R.id.iv_pass);
		wenti = getTextView(R.id.wenti);

		// Start greyed out; the phone watcher switches to the btn_buy_bg1 look only for a
		// well-formed number.
		btn_code.setBackgroundResource(R.drawable.btn_register_n_bg);
		iv_pass.setBackgroundResource(R.drawable.pass_no_img);
		wenti.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		wenti.getPaint().setAntiAlias(true); // 抗锯齿
	}

	@Override
	public void regUIEvent() {
		ed_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() == 11) {// 输入满11位且号码格式合法时，点亮获取验证码按钮
					if (isIegalPhoneNumber(s.toString())) {
						btn_code.setBackgroundResource(R.drawable.btn_buy_bg1);
						btn_code.setTextColor(getResources().getColor(R.color.white));
					} else {
						btn_code.setBackgroundResource(R.drawable.btn_register_n_bg);
					}
				} else {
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
				// The click checks length alone. The countdown starts before the request is sent,
				// so the button stays locked for the full minute even if the SMS request fails.
				if (ed_phone.getText().length() == 11) {
						time.start();
						sendCode(ed_phone.getText().toString());
				}
			}
		});

		iv_pass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap flips both the icon and the transformation method together, so the icon
				// always matches whether the password text is masked.
				if (isming) {
					iv_pass.setBackgroundResource(R.drawable.pass_no_img);
					ed_newpass.setTransformationMethod(PasswordTransformationMethod.getInstance());
					isming = false;
				} else {
					iv_pass.setBackgroundResource(R.drawable.pass_yes_img);
					ed_newpass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					isming = true;
				}
			}
		});
		
		wenti.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// On confirm the dialog callback fires ACTION_CALL with a tel: URI, which dials
				// directly instead of opening the dialer.
				new CallMobileDialog(FindPassWordActivity.this,
						new CallMobileDialog.OnSureClick() {
							@Override
							public void onSureClick() {
								Intent intent = new Intent(
										Intent.ACTION_CALL, Uri.parse("tel:075512345678"));
								startActivity(intent);
							}
						}, "1.无法获得短信验证码  2.设置密码不成功\n可以拨打客服电话0755-12345678").show();
			}
		});
	}
	/**
	 * Fields are checked in order phone, code, password. The first empty one gets a toast and
	 * focus, and nothing is sent until all three are filled.
	 */
	public void commit(View v) {
			if (getEditTextString(ed_phone).equals("")) {
				showToatWithShort("请输入手机号码");
				ed_phone.requestFocus();
			} else if (getEditTextString(ed_code).equals("")) {
				showToatWithShort("请输入验证码");
				ed_code.requestFocus();
			} else if (getEditTextString(ed_newpass).equals("")) {
				showToatWithShort("请输入密码");
				ed_newpass.requestFocus();
			} else {
				RequestParams params = new RequestParams();
				params.put("mobile", getEditTextString(ed_phone));
				params.put("code", getEditTextString(ed_code));
				params.put("password", getEditTextString(ed_newpass));
				// The progress dialog opens in onStart and is dismissed in onFinish, after either
				// success or failure. On success, code "1" toasts and finishes the activity, any
				// other code toasts the server's msg, and a reply without code only prints the
				// stack trace.
				HttpUtil.getClient().post("https://api.shop.example/api/forget_password", params,
						new JsonHttpResponseHandler() {
							@Override
							public void onFailure(Throwable e,
									JSONObject errorResponse) {
								super.onFailure(e, errorResponse);
							}

							@Override
							public void onSuccess(JSONObject response) {
								super.onSuccess(response);
								if (response != null) {
									try {
										if (response.getString("code").equals(
												"1")) {
											showToatWithShort("新密码设置成功");
											finish();
										} else {
											showToatWithShort(response
													.getString("msg"));
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}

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
						});
			}
	}

	
	/**
	 * Posts the number with type fixed to "2"; replies are handled as in commit, except that a
	 * failed request toasts.
	 */
	private void sendCode(String mobile){
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("type", "2");
		HttpUtil.getClient().post("https://api.shop.example/api/get_sms", params,
				new JsonHttpResponseHandler() {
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
								if (response.getString("code").equals("1")) {
									showToatWithShort("验证码已发送到你的手机");
								} else {
									showToatWithShort(response.getString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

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
				});
	}
	
	/**
	 * 验证手机格式
	 */
	public boolean isIegalPhoneNumber(String str) {
		boolean tag = true;
		// matches() must cover the whole string: a digit 1-9 followed by ten digits, so exactly 11
		// digits. "12345678901" passes, while "01234567890" and "1234567890" fail.
		final Pattern pattern = Pattern.compile("[1-9][0-9]{10}");
		final Matcher mm = pattern.matcher(str);
		if (!mm.matches()) {
			tag = false;
		}
		return tag;
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling first keeps later onTick or onFinish calls from reaching the button after the
		// activity is gone.
		time.cancel();
		super.onDestroy();
	}

	/**
	 * An inner, non-static class so its callbacks can reach btn_code and getResources of this
	 * activity.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@SuppressLint("NewApi")
		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the clickable, enabled look whatever the phone field now holds.
			btn_code.setClickable(true);
			btn_code.setText("点击获取验证码");
			btn_code.setBackgroundResource(R.drawable.btn_buy_bg1);
			btn_code.setTextColor(getResources().getColor(R.color.white));
		}

		@SuppressLint("NewApi")
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_code.setClickable(false);
			btn_code.setBackgroundResource(R.drawable.btn_register_n_bg);
			// Integer division truncates, so 59500 ms left shows as 59.
			btn_code.setText(String.format(getResStr(R.string.daojishi),
					millisUntilFinished / 1000));
		}
	}
}
