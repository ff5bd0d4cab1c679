/*
 * Shows one product, looked up by the "id" extra, and runs the buy flow. A tap on buy sends a
 * logged-out user to the login screen; otherwise it opens the address chooser with request code 1.
 * When the chooser replies with result code 2, the picked address id, the product id and the
 * type_id from the detail response start the order payment screen. The title comes straight from
 * the "title" extra, while the name, price, brief and picture fill in only when the detail request
 * succeeds.
 */
package com.ralbenor.hdold.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralbenor.hdold.R;
import com.ralbenor.hdold.app.ApplicationContext;
import com.ralbenor.hdold.utils.HttpUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情: buying asks for an address, then places the order.
 */
public class ShopDetailActivity extends BaseActivity {

	private String id = "";
	/**
	 * Filled only by a successful detail response, so an order started before that response
	 * arrives carries an empty type_id.
	 */
	private String type_id = "";
	/**
	 * The last address picked in the chooser; buy sends it back as "id" so the chooser can mark
	 * that row.
	 */
	private String address_id = "";

	@Override
	public void undateUI(Message msg) {
	}

	@Override
	public void initUI() {
		setContentView(R.layout.activity_shopdetail);
		id = getIntent().getStringExtra("id");
		getTextView(R.id.tv_title).setText(getIntent().getStringExtra("title"));
		getdata();
	}

	@Override
	public void regUIEvent() {
	}

	private void getdata() {
		RequestParams params = new RequestParams();
		params.put("product_id", id);
		HttpUtil.getClient().get("https://api.shop.example/api/product/detail?", params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				ApplicationContext.showToatWithShort("请求失败");
			}

			@Override
			public void onStart() {
				super.onStart();
				// Passing true lets the user dismiss the dialog, but the request keeps running and
				// its callbacks still arrive.
				showProgressDialog("正在获取详情...", true);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish follows both success and failure, so the dialog closes either way.
				dimissProgressDialog();
			}

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				try {
					// Only code "1" counts as success, and any other code shows the server's msg.
					// A missing code or data makes getString or getJSONObject throw, which lands
					// in the catch and leaves the screen unfilled.
					if (response.getString("code").equals("1")) {
						JSONObject data = response.getJSONObject("data");
						getTextView(R.id.tv_name).setText(data.optString("product_name"));
						getTextView(R.id.product_price).setText("￥" + data.optString("price"));
						getTextView(R.id.tv_content).setText(data.optString("brief"));
						type_id = data.optString("type_id");
						ApplicationContext.imageLoader.displayImage(data.optString("main_pic"), getImageView(R.id.iv_image),
								ApplicationContext.options);
					} else {
						showToatWithShort(response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void buy(View v) {
		if (!ApplicationContext.getInstance().getStatic()) {
			startActivity(LoginsActivity.class);
		} else if (!isFastDoubleClick()) {
			startActivityForResult(new Intent(this, SelAddressActivity.class).putExtra("id", address_id), 1);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked: 2 is the chooser's pick, and it carries the picked
		// row's map under "data", whose address_book_id becomes the new address_id.
		if (resultCode == 2) {
			HashMap<String, String> map = (HashMap<String, String>) data.getSerializableExtra("data");
			address_id = map.get("address_book_id");
			startActivity(new Intent(this, OrderPayActivity.class).putExtra("address_id", address_id).putExtra("id", id)
					.putExtra("type_id", type_id).putExtra("buyer_remark", "").putExtra("bonus_code", ""));
		}
	}

	public void service(View v) {
		startActivity(SHFWActivity.class);
	}

	public void faq(View v) {
		startActivity(FaqActivity.class);
	}
}
