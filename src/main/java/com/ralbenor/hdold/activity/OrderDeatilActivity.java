/*
 * Shows one order, identified by the order_no intent extra, and offers the action its status
 * allows. getdata loads the details and stores order_status, which both click listeners read to
 * choose a request and which updateUI maps to labels and button visibility. Cancel, refund request
 * and receipt confirmation each send the token and order number, and on code "1" set order_status
 * locally and redraw through updateUI instead of reloading the order.
 */
package com.ralbenor.hdold.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbenor.hdold.R;
import com.ralbenor.hdold.dialog.CallMobileDialog;
import com.ralbenor.hdold.dialog.OrderCancalDialog;
import com.ralbenor.hdold.utils.HttpUtil;
import com.ralbenor.hdold.utils.PreferenceUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDeatilActivity extends BaseActivity {
	/**
	 * order_status stays empty until the detail response arrives, so taps on either button before
	 * then match no branch and do nothing.
	 */
	String order_no = "", order_status = "";
	ImageView iv_image;
	private TextView tv_money, tv_name, tv_phone, tv_address, tv_title, money,
			tv_allmoney, tv_youhui, money2, tv_time, tv_status;
	private TextView tv_ok, tv_cancal, tv_code, tv_wuliu;
	/**
	 * Total amount as text, kept for the refund screen; it stays "0.0" if the details never load.
	 */
	String smoney = "0.0";
	@Override
	public void undateUI(Message msg) {

	}

	@Override
	public void initUI() {
		setContentView(R.layout.activity_orderdetail);
		order_no = getIntent().getStringExtra("order_no");
		tv_money = getTextView(R.id.tv_money);
		tv_name = getTextView(R.id.tv_name);
		tv_phone = getTextView(R.id.tv_phone);
		tv_address = getTextView(R.id.tv_address);
		tv_title = getTextView(R.id.tv_title);
		money = getTextView(R.id.money);
		tv_allmoney = getTextView(R.id.tv_allmoney);
		tv_youhui = getTextView(R.id.tv_youhui);
		money2 = getTextView(R.id.money2);
		tv_time = getTextView(R.id.tv_time);
		tv_status = getTextView(R.id.tv_status);
		tv_ok = getTextView(R.id.tv_ok);
		tv_cancal = getTextView(R.id.tv_cancal);
		iv_image = getImageView(R.id.iv_image);
		tv_code = getTextView(R.id.tv_wuliucode);
		tv_wuliu = getTextView(R.id.tv_wuliu);
	}

	@Override
	public void regUIEvent() {
		// Fetching here runs after initUI has looked up every view field, which the response
		// handler writes to.
		getdata();
		tv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Status codes are compared as strings: 0 opens payment, 1 asks for a refund
				// reason, 2 confirms receipt, and 4 or 5 offer to dial a fixed number. 3, 6 and
				// any other value do nothing.
				if (order_status.equals("0")) {
					startActivity(new Intent(OrderDeatilActivity.this, OrderGoPayActivity.class)
					.putExtra("order_no", order_no));
				} else if (order_status.equals("1")) {
					tuidan();
				} else if (order_status.equals("2")) {
					affirmok();
				} else if (order_status.equals("4") || order_status.equals("5")) {
					new CallMobileDialog(OrderDeatilActivity.this , 
							new CallMobileDialog.OnSureClick() {
								
								@Override
								public void onSureClick() {
									// ACTION_CALL places the call straight away instead of opening
									// the dialer, so the dialog is the only confirmation the user
									// gets.
									Intent intent = new Intent(Intent.ACTION_CALL , 
											Uri.parse("tel:075500000000"));
									startActivity(intent);
								}
							} , "是否拨打客服热线\n0755-00000000")
					.show();
				}
			}
		});
		tv_cancal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cancel button is only shown for status 0, and this check keeps a tap in any
				// other state from sending a cancel.
				if (order_status.equals("0")) {
					cancal();
				}
			}
		});
	}

	private void cancal() {
		RequestParams params = new RequestParams();
		params.put("token", PreferenceUtil.getStringValue(this, "token"));
		params.put("order_no", order_no);
		HttpUtil.getClient().get("https://api.shop.example/api/account/order/cancel_order?",
				params, new JsonHttpResponseHandler() {
					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						super.onFailure(e, errorResponse);
					}

					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						if (response != null) {
							try {
								if (response.getString("code").equals("1")) {
									// The status is set locally to 3 rather than fetched again;
									// updateUI then hides both buttons, so no further action is
									// offered on this screen.
									order_status = "3";
									updateUI("3");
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
						showProgressDialog("正在取消...", false);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						dimissProgressDialog();
					}
				});
	}

	private void tuidan() {
		// The request is built inside onSureClick, so it is sent only when the dialog reports a
		// confirmed reason, which goes out as the reason parameter.
		new OrderCancalDialog(this, new OrderCancalDialog.OnClick() {

			@Override
			public void onSureClick(String reason) {

				RequestParams params = new RequestParams();
				params.put("token",
						PreferenceUtil.getStringValue(OrderDeatilActivity.this, "token"));
				params.put("order_no", order_no);
				params.put("reason", reason);
				HttpUtil.getClient().get("https://api.shop.example/api/account/order/apply_cancel_order?",
						params, new JsonHttpResponseHandler() {
							@Override
							public void onFailure(Throwable e, JSONObject errorResponse) {
								super.onFailure(e, errorResponse);
							}

							@Override
							public void onSuccess(JSONObject response) {
								super.onSuccess(response);
								if (response != null) {
									try {
										if (response.getString("code").equals(
												"1")) {

											order_status = "3";
											updateUI("3");
											// The refund screen receives smoney, the total_amount
											// string stored by getdata.
											startActivity(new Intent(
													OrderDeatilActivity.this,
													TuidanActivity.class).putExtra("money", smoney));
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
								showProgressDialog("正在提交...", false);
							}

							@Override
							public void onFinish() {
								super.onFinish();
								dimissProgressDialog();
							}
						});
			}
		}).show();

	}

	private void affirmok() {

		RequestParams params = new RequestParams();
		params.put("token", PreferenceUtil.getStringValue(this, "token"));
		params.put("order_no", order_no);

		HttpUtil.getClient().get("https://api.shop.example/api/account/order/confirm_repair?",
				params, new JsonHttpResponseHandler() {
					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						super.onFailure(e, errorResponse);
					}

					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						if (response != null) {
							try {
								if (response.getString("code").equals("1")) {
									// Status 4 switches the main button to the call action and
									// hides cancel, without reloading the order.
									order_status = "4";
									updateUI("4");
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
						showProgressDialog("请稍候...", false);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						dimissProgressDialog();
					}
				});
	}

	private void getdata() {
		RequestParams params = new RequestParams();
		params.put("token", PreferenceUtil.getStringValue(this, "token"));
		params.put("order_no", order_no);
		HttpUtil.getClient().get("https://api.shop.example/api/account/order/order_detail?",
				params, new JsonHttpResponseHandler() {
					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						super.onFailure(e, errorResponse);
					}

					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						if (response != null) {
							try {
								Log.e("g", response.toString());
								// Any code other than "1" is ignored without a message, leaving
								// the views with their layout defaults.
								if (response.getString("code").equals("1")) {
									JSONObject jsonObject = response
											.getJSONObject("data");
									JSONArray productInfo = jsonObject
											.getJSONArray("product_info");
									// Only the first product and the first order entry are shown;
									// an empty array makes getJSONObject(0) throw and stops the
									// fill.
									JSONObject product = productInfo
											.getJSONObject(0);

									tv_title.setText(product
											.getString("product_name"));
									aq.id(iv_image).image(
											product.getString("main_pic"),
											false, true, 200, 0);

									JSONArray orderInfo = jsonObject
											.getJSONArray("order_info");

									JSONObject order = orderInfo
											.getJSONObject(0);
									// The same total fills four views and smoney; optString gives
									// "" for a missing total, so the views would show only the
									// currency sign.
									tv_money.setText("￥"
											+ order
													.optString("total_amount"));
									money.setText("￥"
											+ order
													.optString("total_amount"));
									tv_allmoney.setText("￥"
											+ order
													.optString("total_amount"));
									money2.setText("￥"
											+ order
													.optString("total_amount"));
									smoney = order
										.optString("total_amount");

									// getString fields are required: if contacts, phone, an
									// address part or create_at is missing, the JSONException
									// skips everything after it, including order_status, so the
									// buttons stay inactive. optString fields such as the express
									// number may be absent.
									tv_name.setText(order
											.getString("contacts"));
									
									tv_code.setText(order
											.optString("express_no"));
									tv_wuliu.setText(order
											.optString("express_name"));
									
									tv_phone.setText(order.getString("phone"));
									// Address parts are joined with no separator, in the order
									// state, city, county, then street.
									tv_address.setText(order
											.getString("g_state")
											+ order.getString("city")
											+ order.getString("g_county")
											+ order.getString("address"));
									tv_time.setText(order
											.getString("create_at"));

									order_status = order
											.getString("order_status");

									updateUI(order_status);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						showProgressDialog("正在获取详情...", false);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						dimissProgressDialog();
					}
				});

	}

	private void updateUI(String order_status) {
		// Expects a decimal string; a value with no case, such as 7, falls to default and leaves
		// the labels and buttons as they were. The default label sits first but is only reached
		// when no case matches.
		switch (Integer.parseInt(order_status)) {
		default:
			break;
		case 0:
			tv_status.setText("等待付款");
			tv_ok.setText("立即付款");
			tv_cancal.setText("取消订单");
			tv_cancal.setVisibility(View.VISIBLE);
			tv_ok.setVisibility(View.VISIBLE);
			break;
		// Statuses 1, 2, 4 and 5 hide the cancel button, which only status 0 uses.
		case 1:
			tv_status.setText("京东支付");
			tv_ok.setText("申请退款");
			tv_cancal.setVisibility(View.GONE);
			tv_ok.setVisibility(View.VISIBLE);
			break;
		case 2:
			tv_status.setText("京东支付");
			tv_ok.setText("确认收货");
			tv_cancal.setVisibility(View.GONE);
			tv_ok.setVisibility(View.VISIBLE);
			break;
		// Statuses 3 and 6 offer no action, so both buttons are hidden.
		case 3:
		case 6:
			tv_status.setText("京东支付");
			tv_ok.setVisibility(View.GONE);
			tv_cancal.setVisibility(View.GONE);
			break;
		case 4:
		case 5:
			tv_status.setText("京东支付");
			tv_ok.setText("　售后　");
			tv_ok.setVisibility(View.VISIBLE);
			tv_cancal.setVisibility(View.GONE);
			break;
		}
	}

}
