/*
 * Binds address rows, each a map of strings, to the myaddress_item layout. The name and phone go
 * on one line, and the province, city, county and street are joined without separators on the
 * next. The check image shows as selected when the row's address_book_id equals its own
 * "address_id" entry, so whoever builds the maps decides which row is marked.
 */
package com.ralbenor.hdold.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbenor.hdold.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Addresses to choose from; the row whose address_book_id equals its "address_id" is marked.
 */
public class AddressListAdapter extends ABaseAdapter {

	/**
	 * Held by reference, so changes to the list appear after notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, String>> data;

	public AddressListAdapter(ArrayList<HashMap<String, String>> data, Context context) {
		super(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int itemLayoutRes() {
		return R.layout.myaddress_item;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, ViewHolder holder) {
		HashMap<String, String> map = data.get(position);
		((TextView) holder.obtainView(convertView, R.id.name)).setText(map.get("address_name") + " " + map.get("address_mobile_phone"));
		((TextView) holder.obtainView(convertView, R.id.address)).setText(map.get("address_state") + map.get("address_city")
				+ map.get("address_county") + map.get("address_street"));
		((ImageView) holder.obtainView(convertView, R.id.check)).setImageResource(
				map.get("address_book_id").equals(map.get("address_id")) ? R.drawable.shop_sel_yes : R.drawable.shop_sel_no);
		return convertView;
	}
}
