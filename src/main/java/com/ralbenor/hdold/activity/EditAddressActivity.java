/*
 * Lets the user edit one saved delivery address that arrives as a string map in the launching
 * intent. initUI fills the form from that map and starts getarealist, which downloads every region
 * and sorts it by depth into province, city and county lists. seletear builds three linked wheels
 * from those lists, and confirming the dialog writes both the display text and the three region
 * ids. add checks the form and posts the fields with those ids, closing the screen when the server
 * returns code "1".
 */
package com.ralbenor.hdold.activity;

import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralbenor.hdold.R;
import com.ralbenor.hdold.adapter.AbstractWheelTextAdapter;
import com.ralbenor.hdold.dialog.BigDealDialog;
import com.ralbenor.hdold.utils.HttpUtil;
import com.ralbenor.hdold.utils.PreferenceUtil;
import com.ralbenor.hdold.view.WheelView;
import com.ralbenor.hdold.wheel.util.OnWheelChangedListener;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditAddressActivity extends BaseActivity {
	private TextView title, button;

	private TextView area;
	private EditText name, phone, address;

	/**
	 * Every region from the server, split by depth: 0 provinces, 1 cities, 2 counties. Each entry
	 * maps area_id, area_name, parent_id and depth, all as strings.
	 */
	private ArrayList<HashMap<String, String>> provinceList = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> cityList = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> areaList = new ArrayList<HashMap<String, String>>();

	/**
	 * The cities and counties that belong to the current wheel choice. They are rebuilt by the
	 * wheel listeners and read by onSureClick, so their positions match wheel2 and wheel3.
	 */
	ArrayList<HashMap<String, String>> cities = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> areas = new ArrayList<HashMap<String, String>>();

	/**
	 * These hold the region ids that are sent on submit. They start from the saved address and are
	 * replaced only when the picker dialog is confirmed.
	 */
	private String address_state_id = "";
	private String address_city_id = "";
	private String address_county_id = "";

	@Override
	public void undateUI(Message msg) {

	}

	/**
	 * This is the address being edited, with keys such as address_book_id and the address_*_id
	 * ids. It is replaced by the intent extra in initUI.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	@Override
	public void initUI() {
		setContentView(R.layout.activity_address);

		map = (HashMap<String, String>) getIntent().getSerializableExtra("data");

		area = (TextView) findViewById(R.id.area);
		name = (EditText) findViewById(R.id.name);
		phone = (EditText) findViewById(R.id.phone);
		address = (EditText) findViewById(R.id.address);

		title = (TextView) findViewById(R.id.title);
		button = (TextView) findViewById(R.id.button);
		title.setText("修改收货地址");
		button.setText("修改地址");

		// The request is asynchronous, so the region lists stay empty until its response arrives.
		// The form fields below are filled straight away from the intent map.
		getarealist();
		address_state_id = map.get("address_state_id");
		address_city_id = map.get("address_city_id");
		address_county_id = map.get("address_county_id");
		area.setText(map.get("address_state") + "-" + map.get("address_city")
				+ "-" + map.get("address_county"));
		name.setText(map.get("address_name"));
		phone.setText(map.get("address_mobile_phone"));
		address.setText(map.get("address_street"));

	}

	@Override
	public void regUIEvent() {
	}

	/**
	 * Sends the stored token in a GET request. On code "1" it appends each entry of data to the
	 * list for its depth. Entries at any other depth are dropped, and any other code shows the
	 * server's msg.
	 */
	private void getarealist() {
		RequestParams params = new RequestParams();
		params.put("token",
				PreferenceUtil.getStringValue(EditAddressActivity.this, "token"));
		HttpUtil.getClient().get(
				"https://api.shop.example/api/account/address/get_all_address_list?", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						super.onFailure(e, errorResponse);
						showToatWithShort("请求失败");
					}

					@Override
					public void onStart() {
						super.onStart();
						showProgressDialog("列表初始化", true);
					}

					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						try {
							if (response != null
									&& response.getString("code").equals("1")) {
								JSONArray data = response.getJSONArray("data");
								for (int i = 0; i < data.length(); i++) {
									HashMap<String, String> map = new HashMap<String, String>();
									JSONObject object = data.getJSONObject(i);
									map.put("area_id",
											object.getString("area_id"));
									map.put("area_name",
											object.getString("area_name"));
									map.put("parent_id",
											object.getString("parent_id"));
									// Depth is stored as text, but it is compared as an int to
									// choose the list, so "1" goes to cityList.
									map.put("depth", object.getInt("depth")
											+ "");
									if (object.getInt("depth") == 0) {
										provinceList.add(map);
									} else if (object.getInt("depth") == 1) {
										cityList.add(map);
									} else if (object.getInt("depth") == 2) {
										areaList.add(map);
									}
								}
							} else if (response != null) {
								showToatWithShort(response.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						dimissProgressDialog();
					}
				});
	}

	/**
	 * The checks run in form order and stop at the first failure, which shows a toast and focuses
	 * that field. The area text has no focus call because it is set only through the picker.
	 */
	public void add(View v) {
		if (checkEditContentIsNull(name)) {
			showToatWithShort("请输入收件人");
			name.requestFocus();
		} else if (checkEditContentIsNull(phone)) {
			showToatWithShort("电话号码不能为空");
			phone.requestFocus();
		} else if (area.getText().toString().trim().equals("")) {
			showToatWithShort("请选择地区");
		} else if (checkEditContentIsNull(address)) {
			showToatWithShort("请输入详细地址");
			address.requestFocus();
		} else {
			RequestParams params = new RequestParams();
			params.put("token",
					PreferenceUtil.getStringValue(EditAddressActivity.this, "token"));
			// The id comes from the intent map and is never edited, so the server updates that
			// same address rather than creating a new one.
			params.put("address_book_id", map.get("address_book_id"));
			params.put("address_name", name.getText().toString().trim());
			params.put("address_mobile_phone", phone.getText().toString()
					.trim());
			params.put("address_state_id", address_state_id);
			params.put("address_city_id", address_city_id);
			params.put("address_county_id", address_county_id);
			params.put("address_street", address.getText().toString().trim());

			HttpUtil.getClient().post("https://api.shop.example/api/account/address/change_address?", params, new JsonHttpResponseHandler() {
						@Override
						public void onFailure(Throwable e, JSONObject errorResponse) {
							super.onFailure(e, errorResponse);
						}

						@Override
						public void onStart() {
							super.onStart();
							showProgressDialog("正在修改", true);
						}

						@Override
						public void onSuccess(JSONObject response) {
							super.onSuccess(response);
							if (response != null) {
								try {
									Log.e("response", response.optString("data"));
									// Only code "1" counts as success and closes the screen. A
									// network failure shows no message, and the dialog is still
									// dismissed in onFinish.
									if (response.getString("code").equals("1")) {
										showToatWithShort("修改地址成功");
										finish();
									} else {
										showToatWithShort(response.getString("msg"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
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
	 * The child lists are cleared first because createAreaWheels appends to them. Without this,
	 * opening the picker twice would give duplicate cities and counties.
	 */
	public void seletear(View v) {
		cities.clear();
		areas.clear();
		View view = createAreaWheels(provinceList);
		new BigDealDialog(EditAddressActivity.this,
				new BigDealDialog.OnBtnSureClick() {

					@Override
					public void onSureClick() {
						// All three ids are cleared before reading the wheels, so a selection
						// without a county, or one that throws, never keeps ids left over from an
						// earlier choice.
						address_state_id = "";
						address_city_id = "";
						address_county_id = "";
						try {
							// An empty county wheel means a two-level region. For example, with
							// province 2 and city 0 and no counties, the text becomes
							// "Province-City" and address_county_id stays "".
							if (wheel3.getViewAdapter().getItemsCount() == 0) {
								area.setText(provinceList.get(
										wheel1.getCurrentItem()).get(
										"area_name")
										+ "-"
										+ cities.get(
												wheel2.getCurrentItem()).get(
												"area_name"));
								address_state_id = provinceList.get(
										wheel1.getCurrentItem()).get(
										"area_id");
								address_city_id = cities.get(
										wheel2.getCurrentItem()).get("area_id");
							} else {
								area.setText(provinceList.get(
										wheel1.getCurrentItem()).get(
										"area_name")
										+ "-"
										+ cities.get(
												wheel2.getCurrentItem()).get(
												"area_name")
										+ "-"
										+ areas.get(wheel3.getCurrentItem())
												.get("area_name"));
								address_state_id = provinceList.get(
										wheel1.getCurrentItem()).get(
										"area_id");
								address_city_id = cities.get(
										wheel2.getCurrentItem()).get("area_id");
								address_county_id = areas.get(
										wheel3.getCurrentItem()).get("area_id");
							}
						} catch (Exception e) {
							// No city to take: no area is chosen, so add() asks for one.
							area.setText("");
						}
						Log.e("responce", address_state_id + "---"
								+ address_city_id + "---" + address_county_id);
					}
				}).setViewAndTitle(view, "请选择").show();
	}

	/**
	 * These are assigned in createAreaWheels and read later by onSureClick, so they always refer
	 * to the most recently opened picker.
	 */
	WheelView wheel1, wheel2, wheel3;

	/**
	 * Inflates the three-wheel layout with provinces on wheel1. It fills the child wheels for the
	 * saved address, wires the listeners that rebuild the children on scroll, and then tries to
	 * select the saved ids.
	 */
	private View createAreaWheels(final ArrayList<HashMap<String, String>> data) {
		View view = LayoutInflater.from(EditAddressActivity.this).inflate(
				R.layout.layout_wheel, null);
		wheel1 = (WheelView) view.findViewById(R.id.wheel_1);
		wheel1.setViewAdapter(new Wheel1Adapter(EditAddressActivity.this, data));

		// Holds the city ids under the chosen province. Its first entry decides which counties are
		// listed after a province change.
		final ArrayList<String> index = new ArrayList<String>();
		// The first fill uses the saved state and city ids rather than any wheel position, so the
		// picker opens showing the saved address's cities and counties.
		for (int i = 0; i < cityList.size(); i++) {
			if (cityList.get(i).get("parent_id").equals(map.get("address_state_id"))) {
				cities.add(cityList.get(i));
			}
		}
		for (int i = 0; i < areaList.size(); i++) {
			if (areaList.get(i).get("parent_id").equals(map.get("address_city_id"))) {
				areas.add(areaList.get(i));
			}
		}

		wheel2 = (WheelView) view.findViewById(R.id.wheel_2);
		wheel2.setVisibility(View.VISIBLE);
		wheel3 = (WheelView) view.findViewById(R.id.wheel_3);
		wheel3.setVisibility(View.VISIBLE);

		updateCities(wheel2, cities, 0);
		updateCities(wheel3, areas, 0);

		// After a province change, cities are refiltered under the new province, and counties are
		// refiltered under the first of those cities. A province with no cities makes index.get(0)
		// throw, and that is caught, which leaves both child wheels empty.
		wheel1.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				cities.clear();
				areas.clear();
				index.clear();
				try {
					for (int i = 0; i < cityList.size(); i++) {
						if (cityList
								.get(i)
								.get("parent_id")
								.equals(provinceList.get(newValue).get(
										"area_id"))) {
							index.add(cityList.get(i).get("area_id"));
							cities.add(cityList.get(i));
						}
					}
					for (int i = 0; i < areaList.size(); i++) {
						if (areaList
								.get(i)
								.get("parent_id")
								.equals(index.get(0))) {
							areas.add(areaList.get(i));
						}
					}
				} catch (Exception e) {
				}
				updateCities(wheel2, cities, newValue);
				updateCities(wheel3, areas, newValue);
			}
		});
		// After a city change, counties are refiltered for the city at the new position, so wheel3
		// always follows wheel2.
		wheel2.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				areas.clear();
				for (int i = 0; i < areaList.size(); i++) {
					if (areaList.get(i).get("parent_id")
							.equals(cities.get(newValue).get("area_id"))) {
						areas.add(areaList.get(i));
					}
				}
				updateCities(wheel3, areas, newValue);
			}
		});
		// Each loop selects the position whose id matches the saved one. If several match, the
		// last one wins, and if none match, the wheel stays at its first item.
		for (int i = 0; i < provinceList.size(); i++) {
			if (provinceList.get(i).get("area_id")
					.equals(map.get("address_state_id"))) {
				wheel1.setCurrentItem(i);
			}
		}
		for (int i = 0; i < cities.size(); i++) {
			if (cities.get(i).get("area_id").equals(map.get("address_city_id"))) {
				wheel2.setCurrentItem(i);
			}
		}
		for (int i = 0; i < areas.size(); i++) {
			if (areas.get(i).get("area_id")
					.equals(map.get("address_county_id"))) {
				wheel3.setCurrentItem(i);
			}
		}
		return view;
	}

	/**
	 * Gives the wheel a fresh adapter over the list and resets it to the first item. The index
	 * argument does not affect the result.
	 */
	private void updateCities(WheelView city,
			ArrayList<HashMap<String, String>> cities, int index) {
		city.setViewAdapter(new Wheel1Adapter(EditAddressActivity.this, cities));
		city.setCurrentItem(0);
	}

	/**
	 * Shows each entry's area_name on a wheel. It keeps a reference to the list passed in, so the
	 * item count is read from that list at call time.
	 */
	private class Wheel1Adapter extends AbstractWheelTextAdapter {
		private ArrayList<HashMap<String, String>> data;

		protected Wheel1Adapter(Context context,
				ArrayList<HashMap<String, String>> data) {
			super(context, R.layout.wheel1_layout, 0);
			this.data = data;
			setItemTextResource(R.id.tv_wheel1);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return data.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return data.get(index).get("area_name");
		}

		@Override
		public int getItemTextResource() {
			return super.getItemTextResource();
		}
	}
}
