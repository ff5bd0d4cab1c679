/*
 * Shows one page at a time of the user's orders, requested with order_status "2", in a
 * pull-to-refresh list backed by OrderListAdapter. getFinishOrder parses one page into the scratch
 * list `data` and joins each order with its product entry. It then appends the page to `datalist`,
 * the list the adapter displays. refresh and update reset page to 1 and clear datalist before
 * fetching, while loadMore advances page and a failed request rolls it back. Row buttons either
 * confirm an order through affirmok, which changes that row's status in place, or offer a call to
 * the support hotline.
 */
package com.ralbenor.hdold.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.ralbenor.hdold.R;
import com.ralbenor.hdold.activity.OrderDeatilActivity;
import com.ralbenor.hdold.adapter.OrderListAdapter;
import com.ralbenor.hdold.app.ApplicationContext;
import com.ralbenor.hdold.dialog.CallMobileDialog;
import com.ralbenor.hdold.utils.HttpUtil;
import com.ralbenor.hdold.utils.PreferenceUtil;
import com.ralbenor.hdold.view.HdoldPullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinishFragment extends BaseFragmentActivity {
	private HdoldPullToRefreshListView lv_order;
	OrderListAdapter adapter;
	/**
	 * The adapter is built on this same list, so changing it and then calling notifyDataSetChanged
	 * redraws the rows.
	 */
	private ArrayList<HashMap<String, String>> datalist = new ArrayList<HashMap<String, String>>();
	/**
	 * Holds only the page being parsed; it is cleared when each request starts and again before
	 * parsing.
	 */
	private ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	LinearLayout lin_no;
	/**
	 * 1-based page number sent with each list request.
	 */
	private int page = 1;

	public FinishFragment(int layoutId) {
	}

	public FinishFragment() {
	}

	@Override
	public void undateUI(Message msg) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_allorder, container, false);
	}

	@Override
	public void initUI() {
		lv_order = (HdoldPullToRefreshListView) findViewById(R.id.lv_order);
		lin_no = getLinearLayout(R.id.lin_no);
		adapter = new OrderListAdapter(getActivity(), datalist,
				new OrderListAdapter.OnBtnClick() {

					@Override
					public void onSureClick(HashMap<String, String> data) {
						// Status "2" sends a confirm request, "4" or "5" offers a call, and any
						// other status does nothing.
						if (data.get("order_status").equals("2")) {
							affirmok(data);
						} else if (data.get("order_status").equals("4")
								|| data.get("order_status").equals("5")) {
							new CallMobileDialog(getActivity(),
									new CallMobileDialog.OnSureClick() {
										@Override
										public void onSureClick() {
											// ACTION_CALL places the call without showing the
											// dialer first, so the app needs the CALL_PHONE
											// permission.
											Intent intent = new Intent(
													Intent.ACTION_CALL,
													Uri.parse("tel:075500000000"));
											startActivity(intent);
										}
									}, "是否拨打客服热线\n0755-00000000").show();
						}
					}

					@Override
					public void onCancalClick(HashMap<String, String> data) {
					}
				});
		lv_order.setAdapter(adapter);
		// The empty-state layout stays visible until a successful response leaves datalist with
		// rows.
		lin_no.setVisibility(View.VISIBLE);
	}

	/**
	 * Sends the token and the row's order_no. On code "1" it sets order_status to "4" in the same
	 * map the adapter holds, so notifyDataSetChanged redraws that row without refetching. Any
	 * other code shows the server's msg. The progress dialog cannot be cancelled.
	 */
	private void affirmok(final HashMap<String, String> data) {
		RequestParams params = new RequestParams();
		params.put("token", PreferenceUtil.getStringValue(getActivity(), "token"));
		params.put("order_no", data.get("order_no"));
		HttpUtil
				.getClient()
				.get("https://panda.example/api/account/order/confirm_repair?",
						params, new JsonHttpResponseHandler() {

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

							@Override
							public void onFailure(Throwable e,
									JSONObject errorResponse) {
								super.onFailure(e, errorResponse);
								ApplicationContext.showToatWithShort("请求失败");
							}

							@Override
							public void onSuccess(JSONObject response) {
								super.onSuccess(response);
								// A null response is ignored, and the row keeps its old status.
								if (null != response) {
									try {
										if (response.getString("code").equals(
												"1")) {
											data.put("order_status", "4");
											adapter.notifyDataSetChanged();
										} else {
											showToatWithShort(response
													.getString("msg"));
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}
							}
						});
	}

	@Override
	public void regUIEvent() {
		// Requests the first page as soon as events are wired, which is right after initUI.
		getFinishOrder();
		lv_order.setListener(new HdoldPullToRefreshListView.onRefresh() {

			@Override
			public void refresh() {
				// Clears the list before fetching so that page 1 replaces the rows instead of
				// being appended to them.
				page = 1;
				datalist.clear();
				adapter.notifyDataSetChanged();
				getFinishOrder();
			}

			@Override
			public void loadMore() {
				// onSuccess appends the new page. On failure page is decremented, so a failed page
				// 3 leaves page at 2 and the next loadMore asks for page 3 again.
				page++;
				getFinishOrder();
			}
		});
		lv_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!isFastDoubleClick()) {
					// getItemAtPosition can return null, and the check below skips such items.
					@SuppressWarnings("unchecked")
					HashMap<String, String> data = (HashMap<String, String>) parent
							.getItemAtPosition(position);
					if (data != null) {
						startActivity(new Intent(getActivity(),
								OrderDeatilActivity.class).putExtra("order_no",
								data.get("order_no")));
					}
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FinishFragment"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FinishFragment");
	}

	/**
	 * Does the same reset as a pull-to-refresh, for callers outside this fragment.
	 */
	public void update() {
		page = 1;
		datalist.clear();
		adapter.notifyDataSetChanged();
		getFinishOrder();
	}

	private void getFinishOrder() {
		data.clear();
		RequestParams params = new RequestParams();
		params.put("token", PreferenceUtil.getStringValue(getActivity(), "token"));
		params.put("page", page + "");
		params.put("order_status", "2");
		HttpUtil.getClient().get("https://panda.example/api/account/order/list?",
				params, new JsonHttpResponseHandler() {
					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						super.onFailure(e, errorResponse);
						// Rolls back the increment from loadMore, but page never drops below 1.
						if (page > 1) {
							page--;
						}
						// Called on the success, failure and parse-error paths so that the pull
						// indicator always stops.
						lv_order.onRefreshComplete();
						ApplicationContext.showToatWithShort("请求失败");
					}

					@Override
					public void onStart() {
						super.onStart();
						// Unlike the confirm request, the user can cancel this dialog.
						showProgressDialog("获取订单中...", true);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						dimissProgressDialog();
					}

					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						try {
							if (null != response) {
								Log.e("f", response.toString());
								// Only code "1" is parsed. Any other code shows the empty state on
								// page 1 and leaves existing rows on later pages.
								if (response.getString("code").equals("1")) {
									data.clear();
									JSONObject object = response
											.getJSONObject("data");
									JSONArray array = object
											.getJSONArray("order_list");
									for (int j = 0; j < array.length(); j++) {
										JSONObject objectData = array
												.getJSONObject(j);
										HashMap<String, String> dathash = new HashMap<String, String>();
										dathash.put("total_amount", objectData
												.optString("total_amount"));
										dathash.put("product_id", objectData
												.optString("product_id"));
										dathash.put("create_at", objectData
												.optString("create_at"));
										dathash.put("is_pay", objectData
												.optString("is_pay"));
										dathash.put("order_no", objectData
												.optString("order_no"));
										dathash.put("order_status", objectData
												.optString("order_status"));
										data.add(dathash);
									}
									// product_list is an object keyed by product id. For example,
									// an order with product_id "17" reads product_list["17"]. A
									// missing key throws JSONException, which ends parsing before
									// addAll, so nothing from that page is appended.
									JSONObject obj_product = object
											.getJSONObject("product_list");
									for (int i = 0; i < data.size(); i++) {
										HashMap<String, String> temp = data
												.get(i);
										JSONObject product = obj_product
												.getJSONObject(temp
														.get("product_id"));
										temp.put("price",
												product.optString("price"));
										temp.put("product_name", product
												.optString("product_name"));
										temp.put("main_pic",
												product.optString("main_pic"));

									}
									// Appending after the join means datalist holds every page
									// loaded so far, each with its product fields.
									datalist.addAll(data);
									// The check tests datalist and not the page. An empty later
									// page keeps the existing rows, and only an empty first page
									// shows lin_no.
									if (datalist.size() > 0) {
										lin_no.setVisibility(View.GONE);
										lv_order.setVisibility(View.VISIBLE);
										adapter.notifyDataSetChanged();
									} else {
										if (page == 1) {
											lin_no.setVisibility(View.VISIBLE);
											lv_order.setVisibility(View.GONE);
										}
									}
								} else {
									if (page == 1) {
										lin_no.setVisibility(View.VISIBLE);
										lv_order.setVisibility(View.GONE);
									}
								}
								lv_order.onRefreshComplete();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// datalist is unchanged here because addAll had not run yet.
							lv_order.onRefreshComplete();
						}
					}

				});
	}
}
