/*
 * Drives the settings screen: it shows the app version, reports the size of the cache folder,
 * clears that folder, checks a server for a newer version and sends an exit broadcast. The cache
 * size is measured on a background thread on each resume and again after each clearing. The result
 * is stored in the size field and the handler is signalled, while undateUI writes size into
 * tv_cache. The clear action depends on that stored value, so it starts a deletion only once a
 * measurement above zero has arrived.
 */
package com.ralbenor.hdold.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralbenor.hdold.R;
import com.ralbenor.hdold.app.ApplicationContext;
import com.ralbenor.hdold.dialog.BackMessageDialog;
import com.ralbenor.hdold.utils.FileUtil;
import com.ralbenor.hdold.utils.HttpUtil;
import com.ralbenor.hdold.utils.MathUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {

	TextView tv_cache;
	TextView tv_version;
	/**
	 * Cache size as returned by MathUtil.convert and shown with an "M" suffix. It stays 0 until
	 * the first measurement succeeds and keeps its previous value if a measurement throws.
	 */
	private double size;
	Button loginout;

	@Override
	public void undateUI(Message msg) {
		tv_cache.setText(size + "M");
	}

	@Override
	public void initUI() {
		setContentView(R.layout.activity_setting);
		tv_version = (TextView) findViewById(R.id.tv_version);
		tv_version.setText("当前版本 V" + ApplicationContext.getVersionName());
		tv_cache = getTextView(R.id.tv_cache);
		loginout = getButton(R.id.loginout);
		// The logout button is visible only when getStatic() returns true.
		if(!ApplicationContext.getInstance().getStatic()){
			loginout.setVisibility(View.GONE);
		}else{
			loginout.setVisibility(View.VISIBLE); 
		}
		
	}

	@Override
	public void regUIEvent() {
	}

	public void clear(View v) {
		if(!isFastDoubleClick()){
			// While size is still 0, either before any measurement or after an empty result, the
			// "no cache" toast is shown instead of deleting.
			if (size > 0) {
				new ClearCache().execute();  
			} else {
				showToatWithShort("暂无缓存");
			}
		}
			
	}

	public void check(View v) {
		HttpUtil.getClient().get(
				"http://api.example/api/get_version?",
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						super.onFailure(e, errorResponse);
					}

					@Override
					public void onSuccess(final JSONObject response) {
						super.onSuccess(response);
						if(response !=null){
							try {
								// The update dialog opens only when the code is "1" and "msg"
								// differs from the installed version name. Any other code, or a
								// matching name, shows the up-to-date toast.
								if (response.getString("code").equals("1")) {
									// "msg" carries the latest version name, "data" the download link
									if(!response.getString("msg").equals(ApplicationContext.getVersionName())){
										 new BackMessageDialog(SettingActivity.this, new BackMessageDialog.OnClick() {
												
												@Override
												public void onSureClick() {
												}
												
												// onSureClick does nothing, while this callback
												// opens the "data" link with an ACTION_VIEW intent.
												@Override
												public void oncalClick() {
													try {
														Uri uri = Uri.parse(response.getString("data"));
														Intent intent = new Intent(Intent.ACTION_VIEW, uri);
														startActivity(intent);
													} catch (JSONException e) {
														e.printStackTrace();
													};
												}
											}, "检测到有新版本 V"+response.getString("msg")+",是否更新", "以后再说", "立即更新").show();
									}else{
										showToatWithShort("已经是最新版本了");
									}
								}else{
									showToatWithShort("已经是最新版本了");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
					}
		
					@Override
					public void onStart() {
						super.onStart();
						// The progress dialog opened here is closed in onFinish, after either
						// success or failure.
						showProgressDialog("正在检测...",false);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						dimissProgressDialog();
					}

				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Measures again on every resume so the label follows changes made elsewhere.
		new Thread(new GetFolderSize()).start();
	}

	public void guanyu(View v) {

	}

	public void help(View v) {
		startActivity(FeedbackActivity.class);
	}
	public void loginout(View v){
		sendBroadcast(new Intent(MainActivity.EXIT_ACTION));		  
		finish();
	}

	private class GetFolderSize implements Runnable {

		@Override
		public void run() {
			try {
				size = MathUtil.convert(FileUtil.getFolderSize(new File(
						ApplicationContext.CACHE_DIR)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Signalled even when measuring throws, so the screen keeps the last stored size.
			handler.sendEmptyMessage(0);
		}

	}

	private class ClearCache extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("正在清除缓存……",false);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return FileUtil.deleteFileDir(new File(ApplicationContext.CACHE_DIR));
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dimissProgressDialog();
			showToatWithShort(result ? "清除缓存成功" : "清除缓存失败");
			// Measures again after deleting, whatever the result, so the label shows what remains.
			new Thread(new GetFolderSize()).start();
		}
	}

}
