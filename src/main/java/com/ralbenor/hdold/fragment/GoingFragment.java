/*
 * Shows a paged, pull-to-refresh list of the user's orders from the order list endpoint, and lets
 * each row's buttons act on that order according to its order_status. initUI builds the adapter
 * over datalist and wires the row buttons. regUIEvent makes the first fetch and hooks refresh,
 * load-more and row taps, so it and update need initUI to have created lv_order and adapter first.
 * getAllOrder parses each page into data, adds product fields and moves the rows into datalist.
 * cancal, tuidan and affirmok rewrite a row's order_status in place when the server answers code
 * "1", so its buttons change without a refetch.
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
import com.ralbenor.hdold.activity.OrderGoPayActivity;
import com.ralbenor.hdold.activity.TuidanActivity;
import com.ralbenor.hdold.adapter.OrderListAdapter;
import com.ralbenor.hdold.app.ApplicationContext;
import com.ralbenor.hdold.dialog.CallMobileDialog;
import com.ralbenor.hdold.dialog.OrderCancalDialog;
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

/**
 * The overridden hooks undateUI, initUI and regUIEvent, and the progress dialog and toast helpers
 * called here, come from the base class.
 */
public class GoingFragment extends BaseFragmentActivity {
   private HdoldPullToRefreshListView lv_order;
	/**
	 * Rows shown by the adapter; pages are appended here, and it is emptied by refresh, update or
	 * a successful first-page load.
	 */
	private ArrayList<HashMap<String, String>> datalist = new ArrayList<HashMap<String, String>>();
	/**
	 * Scratch list holding only the page being parsed, before its rows are copied into datalist.
	 */
	private ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	OrderListAdapter adapter;
	/**
	 * One-based page number sent with each list request; loadMore raises it, a failed request
	 * lowers it, and refresh and update reset it.
	 */
	private int page = 1;
	/**
	 * Empty-state view shown in place of the list when the first page yields no rows.
	 */
	LinearLayout lin_no;
	/**
	 * The list's order_status filter; null asks for every order.
	 */
	String order_status = "0";
	/**
	 * layoutResID is ignored.
	 */
	public GoingFragment(int layoutResID) {
		
	}

	public GoingFragment() {
	}


	/**
	 * Nothing is done with incoming messages here.
	 */
	@Override
	public void undateUI(Message msg) {
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated layout must contain lv_order and lin_no, which initUI looks up.
		return inflater.inflate(R.layout.fragment_allorder, container, false);
	}
	
	@Override
	public void initUI() {
		lv_order = (HdoldPullToRefreshListView) findViewById(R.id.lv_order);
		lin_no = getLinearLayout(R.id.lin_no);
		// Button taps are routed by the row's order_status; after each change to datalist the code
		// calls notifyDataSetChanged.
		adapter = new OrderListAdapter(getActivity(), datalist, new OrderListAdapter.OnBtnClick() {

			@Override
			public void onSureClick(HashMap<String, String> map) {
				// Status "0" opens payment, "1" asks for a cancellation, "2" confirms, "4" or "5"
				// offers a call, and "3" or any other value does nothing.
				if(map.get("order_status").equals("0"))//去支付
				{
					startActivity(new Intent(getActivity(),OrderGoPayActivity.class)
					.putExtra("order_no", map.get("order_no")));
				}
				else if(map.get("order_status").equals("1"))//申请退单
				{
					tuidan(map);
				}
				else if(map.get("order_status").equals("2"))
				{
					affirmok(map);
				}else if(map.get("order_status").equals("4")||map.get("order_status").equals("5"))//联系客服
				{
					// The call starts only after the user confirms the prompt.
					new CallMobileDialog(getActivity(), new CallMobileDialog.OnSureClick() {
						
						@Override
						public void onSureClick() {
							Intent intent = new Intent(Intent.ACTION_CALL , Uri.parse("tel:075500000000")); 
				            startActivity(intent); 
						}
					}, "是否拨打客服热线\n0755-00000000").show();
				}
			}

			@Override
			public void onCancalClick(HashMap<String, String> map) {
				// Only status "0" rows can be cancelled; the button does nothing for other
				// statuses.
				if(map.get("order_status").equals("0"))//取消
				{
					cancal(map);
				}
				
			}
		});
		lv_order.setAdapter(adapter);
	}
	//取消订单
	private void cancal(final HashMap<String, String> map)
	{
		RequestParams params = new RequestParams();
		params.put("token", PreferenceUtil.getStringValue(getActivity(), "token"));
		params.put("order_no", map.get("order_no"));
		HttpUtil.getClient().get("https://api.shop.example/api/account/order/cancel_order?", params, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(
					Throwable e,
					JSONObject errorResponse) {
				// A failed request leaves the row unchanged and shows no message.
				super.onFailure(e, errorResponse);
			}

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				if (response != null) {
					try {
						// A missing code or msg throws JSONException, which is caught below, so
						// the row keeps its status.
						if(response.getString("code").equals("1"))
						{
							map.put("order_status", "3");
							adapter.notifyDataSetChanged();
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
				showProgressDialog("正在取消...", false);
			}
			@Override
			public void onFinish() {
				super.onFinish();
				dimissProgressDialog();
			}
		});
	
	}
	
	//退单
	private void tuidan(final HashMap<String, String> map)
	{
		new OrderCancalDialog(getActivity(), new OrderCancalDialog.OnClick() {
			
			@Override
			public void onSureClick(String reason) {
				RequestParams params = new RequestParams();
				params.put("token", PreferenceUtil.getStringValue(getActivity(), "token"));
				params.put("order_no", map.get("order_no"));
				params.put("reason", reason);
				HttpUtil.getClient().get("https://api.shop.example/api/account/order/apply_cancel_order?", params, new JsonHttpResponseHandler(){
					@Override
					public void onFailure(
							Throwable e,
							JSONObject errorResponse) {
						super.onFailure(e, errorResponse);
					}

					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						if (response != null) {
							try {
								if(response.getString("code").equals("1"))
								{
									map.put("order_status", "3");
									adapter.notifyDataSetChanged();
									// After the local status change, TuidanActivity opens with the
									// row's total_amount as "money".
									startActivity(new Intent(getActivity(),TuidanActivity.class)
									.putExtra("money", map.get("total_amount")));
									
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
		}).show();
		
	}
	
	//确定
	private  void affirmok(final HashMap<String, String> map)
	{
		RequestParams params = new RequestParams();
		params.put("token", PreferenceUtil.getStringValue(getActivity(), "token"));
		params.put("order_no", map.get("order_no"));
		HttpUtil.getClient().get("https://api.shop.example/api/account/order/confirm_repair?", params, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(
					Throwable e,
					JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
			}

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				if (response != null) {
					try {
						if(response.getString("code").equals("1"))
						{
							map.put("order_status", "4");
							adapter.notifyDataSetChanged();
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
				showProgressDialog("请稍候...", false);
			}
			@Override
			public void onFinish() {
				super.onFinish();
				dimissProgressDialog();
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
	    // Paired with onPageEnd in onPause so the analytics page time covers only the visible
	    // period.
	    MobclickAgent.onPageStart("GoingFragment"); //统计页面
	}
	
	@Override
	public void onPause() {
		super.onPause();
		 MobclickAgent.onPageEnd("GoingFragment"); 
	}
	//更新数据
	public void update()
	{
		page= 1;
		datalist.clear();
		adapter.notifyDataSetChanged();
		getAllOrder();
	}
	@Override
	public void regUIEvent() {
			// The first load is made here, once the list is wired.
			getAllOrder();
			lv_order.setListener(new HdoldPullToRefreshListView.onRefresh() {
				
				@Override
				public void refresh() {
					page = 1;
					datalist.clear();
					adapter.notifyDataSetChanged();
					getAllOrder();
				}
				
				@Override
				public void loadMore() {
					// page is raised before the request and lowered again if it fails.
					page++;
					getAllOrder();
				}
			});

			lv_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Ignores a second tap arriving too quickly, so one tap opens one detail
					// screen.
					if (isFastDoubleClick()) {
						return;
					}
					// The null check skips positions that have no row map.
					HashMap<String, String> map = (HashMap<String, String>) parent.getItemAtPosition(position);
					if(map!=null)
					{
						startActivity(new Intent(getActivity(),OrderDeatilActivity.class).putExtra("order_no", map.get("order_no")));
					}
				
					
				}
			});
	}
	//获取订单
	private void getAllOrder() {
		RequestParams params = new RequestParams();
		params.put("token", PreferenceUtil.getStringValue(getActivity(), "token"));
		params.put("page",""+page);
		// The list query sends order_status (none when null); rows keep whatever order_status the
		// server returns for each.
		params.put("order_status",order_status);
		HttpUtil.getClient().get("https://api.shop.example/api/account/order/list?", params, new JsonHttpResponseHandler(){
					@Override
					public void onFailure(
							Throwable e,
							JSONObject errorResponse) {
						super.onFailure(e, errorResponse);
						// Example: loadMore raises page from 2 to 3; if that fails, page goes back
						// to 2, so the next loadMore asks for page 3 again.
						if (page > 1) {
							page--;
						}
						lv_order.onRefreshComplete();
						ApplicationContext.showToatWithShort("请求失败");
					}

					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						try {
							if (response != null) {
								Log.e("g", response.toString());
									if (response.getString("code").equals("1")) {
										JSONObject jsonObject =  response
												.getJSONObject("data");
									JSONArray array = jsonObject
											.getJSONArray("order_list");
									// Cleared here so that only this page's rows are appended
									// below.
									data.clear();
									for (int i = 0; i < array.length(); i++) {
										JSONObject object = array
												.getJSONObject(i);
										
										HashMap<String, String> map = new HashMap<String, String>();
										// optString gives "" for a missing field, so each row has
										// all six keys; the button handlers call equals on
										// order_status and depend on it being there.
										map.put("total_amount", object.optString("total_amount"));// 总金额
										map.put("product_id", object.optString("product_id"));// 产品ID
										map.put("create_at", object.optString("create_at"));// 创建时间
										map.put("is_pay", object.optString("is_pay"));
										map.put("order_no", object.optString("order_no"));// 订单号
										map.put("order_status", object.optString("order_status"));
										data.add(map);
										
									}
									// product_list is keyed by product_id; a row whose id is not a
									// key throws, skipping the whole page: no rows are added, and
									// the catch ends the refresh.
									JSONObject productList = jsonObject.getJSONObject("product_list");
									for (int i = 0; i <data.size(); i++) {
										HashMap<String, String> hashMap = data.get(i);
										JSONObject product = productList.getJSONObject(hashMap.get("product_id"));
										hashMap.put("price", product.optString("price"));
										hashMap.put("product_name", product.optString("product_name"));
										hashMap.put("main_pic", product.optString("main_pic"));
										
									}
									// A first page replaces the rows, so two loads of it at once
									// (the fragment's own and OrderActivity's update) do not repeat them.
									if (page == 1) {
										datalist.clear();
									}
									datalist.addAll(data);
									// The empty view is used only on page 1; an empty later page
									// leaves the rows already shown in place.
									if (datalist.size() > 0) {
										lv_order.setVisibility(View.VISIBLE);
										adapter.notifyDataSetChanged();
										lin_no.setVisibility(View.GONE);
									} else {
										if (page == 1) {
											lin_no.setVisibility(View.VISIBLE);
											lv_order.setVisibility(View.GONE);
										}

									}
								} else {
									// A code other than "1" shows the empty view on page 1 and
									// changes nothing on later pages.
									if (page == 1) {
										lin_no.setVisibility(View.VISIBLE);
										lv_order.setVisibility(View.GONE);
									}
								}
								// Ends the pull or load-more indicator once this response has been
								// handled.
								lv_order.onRefreshComplete();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							lv_order.onRefreshComplete();
						}

					}

					@Override
					public void onStart() {
						super.onStart();
						showProgressDialog("获取订单中...", true);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// onFinish follows both success and failure, so the dialog shown in
						// onStart is always dismissed.
						dimissProgressDialog();
					}
				});
	}

	

	

}
