/*
 * Shows the signed-in user's favourite products and lets each be removed. `getdata` builds one map
 * per favourite in three passes over the response: ids from the favourite list, then product
 * details, then extra pictures. It then refreshes the list adapter that shares the `data` list.
 * Removing a favourite calls the server and drops the map from that same list on success.
 */
package com.ralbenor.hdold.activity;

import android.content.Intent;
import android.os.Message;
import android.widget.ListView;

import com.ralbenor.hdold.R;
import com.ralbenor.hdold.adapter.CollectListAdapter;
import com.ralbenor.hdold.app.ApplicationContext;
import com.ralbenor.hdold.utils.HttpUtil;
import com.ralbenor.hdold.utils.PreferenceUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectActivity extends BaseActivity {

	ListView lv_collect;
	CollectListAdapter adapter;
	/**
	 * Shared with the adapter, so changes here appear in the list after `notifyDataSetChanged`.
	 */
	ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

	@Override
	public void undateUI(Message msg) {

	}

	@Override
	public void initUI() {
		setContentView(R.layout.activity_collect);
		lv_collect = (ListView) findViewById(R.id.lv_collect);
		// Image taps open the picture viewer with the product map and the tapped position; the
		// favourite button calls `collect`.
		adapter = new CollectListAdapter(data, this, new CollectListAdapter.OnImageClickCallback() {

			@Override
			public void onShowImage(HashMap<String, String> map, int current) {
				startActivity(new Intent(CollectActivity.this, ShowImageActivity.class).putExtra("map", map).putExtra("index", current));
			}

			@Override
			public void onCollect(HashMap<String, String> map) {
				collect(map);
			}
		});
		lv_collect.setAdapter(adapter);
	}

	public void collect(final HashMap<String, String> map) {
		// When `getStatic` returns false, no request is made and the login screen is opened
		// instead.
		if (ApplicationContext.getInstance().getStatic()) {
			String url = "https://api.store.example/api/account/favorite/del?";
			RequestParams params = new RequestParams();
			params.put("product_id", map.get("product_id"));
			params.put("token", PreferenceUtil.getStringValue(this, "token"));
			HttpUtil.getClient().get(url, params, new JsonHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}

				@Override
				public void onFailure(Throwable e, JSONObject errorResponse) {
					super.onFailure(e, errorResponse);
					ApplicationContext.showToatWithShort("请求失败");
				}

				@Override
				public void onSuccess(JSONObject response) {
					super.onSuccess(response);
					try {
						if (response.getString("code").equals("1")) {
							// The map is removed by `equals`, so the first entry with the same
							// keys and values leaves the list.
							data.remove(map);
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			startActivity(LoginsActivity.class);
		}
	}

	@Override
	public void regUIEvent() {
		// The favourites are loaded when UI events are registered, not in `initUI`.
		getdata();
	}

	private void getdata() {
		RequestParams params = new RequestParams();
		params.put("token", PreferenceUtil.getStringValue(this, "token"));
		HttpUtil.getClient().get("https://api.store.example/api/account/favorite/list?", params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
			}

			@Override
			public void onStart() {
				super.onStart();
				showProgressDialog("正在获取数据...", false);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dimissProgressDialog();
			}

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				if (response != null) {
					try {
						if (response.getString("code").equals("1")) {
							// First pass: one map per favourite holding only its product_id.
							JSONObject jsonObject = response.getJSONObject("data");
							JSONArray array = jsonObject.getJSONArray("f_list");
							for (int i = 0; i < array.length(); i++) {
								JSONObject json = array.getJSONObject(i);
								HashMap<String, String> hashMap = new HashMap<String, String>();
								hashMap.put("product_id", json.optString("product_id"));
								data.add(hashMap);
							}
							// Second pass: details come from an object keyed by product id.
							JSONObject products = jsonObject.getJSONObject("product_list");
							for (int i = 0; i < data.size(); i++) {
								HashMap<String, String> map = data.get(i);
								JSONObject object = products.optJSONObject(map.get("product_id"));
								// A favourite whose product the shop no longer lists is left out.
								if (object == null) {
									// Decrementing `i` makes the loop revisit the index that the
									// next entry has just moved into.
									data.remove(i--);
									continue;
								}
								// A missing product_name, brief or main_pic throws, and the catch
								// then skips the remaining passes and the refresh.
								map.put("product_name", object.getString("product_name"));
								map.put("brief", object.getString("brief"));
								map.put("price", object.optString("price"));
								map.put("status", object.optString("status"));
								// Picture URLs get the "1000x1000" part swapped for "360x360"; the
								// main picture is stored as img0.
								map.put("img0", object.getString("main_pic").replace("1000x1000", "360x360"));
								map.put("created_at", object.optString("created_at"));
								map.put("is_favorite", "1");
							}
							JSONObject productImgs = jsonObject.getJSONObject("product_imgs");
							for (int i = 0; i < data.size(); i++) {
								HashMap<String, String> map = data.get(i);
								// A product with no picture list has only its main picture.
								JSONArray jsonArray = productImgs.has(map.get("product_id")) ? productImgs.getJSONArray(map.get("product_id")) : new JSONArray();
								// For example two extra pictures give size "3" and keys img0, img1
								// and img2.
								map.put("size", (jsonArray.length() + 1) + "");
								for (int j = 0; j < jsonArray.length(); j++) {
									JSONObject object = jsonArray.getJSONObject(j);
									map.put("img" + (j + 1), object.getString("url").replace("1000x1000", "360x360"));
								}
							}
							// An empty result still leaves the list unrefreshed.
							if (data.size() > 0)
								adapter.notifyDataSetChanged();
						} else {
							// Any code other than "1" is shown as the empty-favourites message
							// rather than the server's text.
							showToatWithShort("您还没有收藏商品哦");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
