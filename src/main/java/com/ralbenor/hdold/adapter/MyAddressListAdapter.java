/*
 * Binds saved shipping addresses to list rows, each taken from a string map. A row shows the
 * recipient name and phone, the full address, and a check icon for the default address. Its edit,
 * delete and set-default controls hand the map and row position to the OnClickCallback passed in,
 * which carries out the change.
 */
package com.ralbenor.hdold.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbenor.hdold.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MyAddressListAdapter extends BaseAdapter {//地址列表

	private ArrayList<HashMap<String, String>> data;
	private Context context;
	OnClickCallback callback;

	public MyAddressListAdapter(ArrayList<HashMap<String, String>> data,Context context,OnClickCallback callback) {
		this.data = data;
		this.context = context;
		this.callback = callback;
	}

	/**
	 * Each method gets the row's map and its position in the list.
	 */
	public interface OnClickCallback{
		public void onEditor(HashMap<String, String> map,int position);
		public void onDelete(HashMap<String, String> map,int position);
		public void onAddDefault(HashMap<String, String> map,int position);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams") public View getView(final int position, View view, ViewGroup viewGroup) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		ViewHolder holder;
		if (view==null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.address_item, null);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.address = (TextView) view.findViewById(R.id.address);
			holder.tv_edit = (TextView) view.findViewById(R.id.tv_edit);
			holder.tv_del = (TextView) view.findViewById(R.id.tv_del);
			holder.check = (ImageView) view.findViewById(R.id.check);
			holder.isdefault = (TextView) view.findViewById(R.id.isdefault);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final HashMap<String, String> map = data.get(position);

		// Joins the recipient name and phone number with a single space.
		holder.name.setText(map.get("address_name")+" "+map.get("address_mobile_phone"));
		// Joins province, city, county and street with no separator between them.
		holder.address.setText(map.get("address_state")+map.get("address_city")+map.get("address_county")+map.get("address_street"));
		// Listeners are set again on every bind, so a recycled row acts on its current map and
		// position.
		holder.tv_edit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				callback.onEditor(map,position);
			}
		});
		holder.tv_del.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				callback.onDelete(map,position);
			}
		});
		// "1" marks the default address with a checked icon and "0" with an unchecked one.
		if(map.get("is_default").equals("1")){
			holder.check.setImageResource(R.drawable.shop_sel_yes);
		}else if (map.get("is_default").equals("0")) {
			holder.check.setImageResource(R.drawable.shop_sel_no);
		}

		//只有非默认地址才能设为默认
		holder.isdefault.setOnClickListener(new View.OnClickListener() {
			// Reads is_default when tapped rather than when bound, so it follows later updates the
			// caller makes to this map.
			public void onClick(View v) {
				if (map.get("is_default").equals("0")) {
					callback.onAddDefault(map,position);
				}
			}
		});

		return view;
	}

	class ViewHolder {
		TextView name;
		TextView address;
		TextView isdefault;
		TextView tv_edit;
		TextView tv_del;
		ImageView check;
	}

}
