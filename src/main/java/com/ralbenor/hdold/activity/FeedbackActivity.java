/*
 * Collects a feedback message and a contact detail and posts them with the stored token. commit
 * rejects either field when it is empty, and on success it shows a toast and closes the screen.
 * Server errors show the returned msg. A network failure shows nothing, but onFinish always
 * dismisses the progress dialog.
 */
package com.ralbenor.hdold.activity;

import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.ralbenor.hdold.R;
import com.ralbenor.hdold.utils.HttpUtil;
import com.ralbenor.hdold.utils.PreferenceUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {

	private EditText ed_content,ed_contact;
	@Override
	public void undateUI(Message msg) {

	}

	@Override
	public void initUI() {
		setContentView(R.layout.activity_feedback);
		ed_content=getEditText(R.id.ed_content);
		ed_contact=getEditText(R.id.ed_contact);
		
	}

	@Override
	public void regUIEvent() {

	}
	/**
	 * The two fields are checked in order, and the first empty one gets a toast and focus. The
	 * same getEditTextString values are then sent as content and contact_way.
	 */
	public void commit(View v){
		if(getEditTextString(ed_content).equals("")){
			showToatWithShort("请填写你的意见或建议");
			ed_content.requestFocus();
		}else 	if(getEditTextString(ed_contact).equals("")){
			showToatWithShort("请填写你的联系方式");
			ed_contact.requestFocus();
		}else{
			RequestParams params=new RequestParams();
			params.put("token",PreferenceUtil.getStringValue(FeedbackActivity.this, "token"));
			params.put("content",getEditTextString(ed_content));
			params.put("contact_way",getEditTextString(ed_contact));
			HttpUtil.getClient().post("https://api.shop.example/api/account/feedback/opinion_add?",params, new JsonHttpResponseHandler(){

				@Override
				public void onFailure(Throwable e, JSONObject errorResponse) {
					super.onFailure(e, errorResponse);
				}
				@Override
				public void onSuccess(JSONObject response) {
					super.onSuccess(response);
					if(response!=null){
						try {
							// Only the string "1" in code counts as success. A missing code or msg
							// throws JSONException, which is printed, so no toast appears.
							if(response.getString("code").equals("1")){
								showToatWithShort("已提交你的意见");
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
				public void onStart() {
					super.onStart();
					showProgressDialog("正在提交...", false);
				}
				@Override
				public void onFinish() {
					super.onFinish();
					dimissProgressDialog();
				}
			});
		}
	}

}
