/*
 * Lets the user pick a delivery address and hands it back to the caller. Each onResume clears the
 * list and fetches the saved addresses again with the stored token, so addresses added in
 * AddressActivity appear on return. Each server row becomes a map of string fields that backs the
 * list adapter. Tapping a row returns that map as the activity result and closes the screen.
 */
package com.ralbenor.hdold.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralbenor.hdold.R;
import com.ralbenor.hdold.adapter.AddressListAdapter;
import com.ralbenor.hdold.utils.HttpUtil;
import com.ralbenor.hdold.utils.PreferenceUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择地址
 */
public class SelAddressActivity extends BaseActivity {
    ListView lv_address;

    /**
     * Shared with the adapter, so changes to it must be followed by notifyDataSetChanged.
     */
    ArrayList<HashMap<String, String>> addressdata = new ArrayList<HashMap<String, String>>();
    AddressListAdapter adapter;
    /**
     * The caller's "id" extra, copied into every row under address_id so it travels back with the
     * chosen address.
     */
    String address_id = "";

    @Override
    public void undateUI(Message msg) {

    }

    @Override
    public void initUI() {
        setContentView(R.layout.activity_myaddress);
        lv_address = (ListView) findViewById(R.id.lv_address);
        adapter = new AddressListAdapter(addressdata, getApplicationContext());
        lv_address.setAdapter(adapter);

        address_id = getIntent().getStringExtra("id");
        lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The cast needs the adapter to hand back the HashMap rows of addressdata.
                HashMap<String, String> map = (HashMap<String, String>) parent.getItemAtPosition(position);
                // Result code 2 with the whole row under "data" is what the caller gets; no other
                // result is set here.
                setResult(2, new Intent().putExtra("data", map));
                finish();
            }
        });

    }

    @Override
    public void regUIEvent() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume also covers the return from AddressActivity after a new
        // address is added.
        refresh();
    }

    private void refresh() {
        // Clearing and notifying first keeps the list from showing stale rows, or rows appended
        // twice, while the request runs.
        addressdata.clear();
        adapter.notifyDataSetChanged();
        getaddlist();
    }

    private void getaddlist() {
        RequestParams params = new RequestParams();
        params.put("token", PreferenceUtil.getStringValue(this, "token"));
        HttpUtil.getClient().post("https://shop.example/api/account/address/get_reciver_address_list?", params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgressDialog("正在获取列表", true);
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
                            JSONArray array = response.getJSONArray("data");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<String, String>();
                                // optInt turns a missing or non-numeric id into 0, stored as "0";
                                // optString gives "" for a missing text field.
                                map.put("address_book_id", object.optInt("address_book_id") + "");
                                map.put("address_city", object.optString("address_city"));
                                map.put("address_city_id", object.optInt("address_city_id") + "");
                                map.put("address_county", object.optString("address_county"));
                                map.put("address_county_id", object.optInt("address_county_id") + "");
                                map.put("address_mobile_phone", object.optString("address_mobile_phone"));
                                map.put("address_name", object.optString("address_name"));
                                map.put("address_state", object.optString("address_state"));
                                map.put("address_state_id", object.optInt("address_state_id") + "");
                                map.put("address_street", object.optString("address_street"));
                                map.put("is_default", object.optInt("is_default") + "");
                                map.put("address_id", address_id);
                                addressdata.add(map);
                            }
                            // An empty result needs no second notify, because refresh already
                            // showed the cleared list.
                            if (addressdata.size() > 0) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // A non-"1" code leaves the list empty and shows the server's msg.
                            showToatWithShort(response.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                // A failed request shows no message and leaves the list empty.
                super.onFailure(e, errorResponse);
            }
        });
    }

    public void add(View v) {
        // isFastDoubleClick filters rapid repeat taps so only one AddressActivity is opened.
        if (!isFastDoubleClick()) {
            startActivity(AddressActivity.class);
        }
    }
}
