/*
 * Binds products to rows of the base adapter's list layout, showing the main image, the name and
 * the price from each string map. The line under the name is fixed text and does not come from the
 * item's data.
 */
package com.ralbenor.hdold.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbenor.hdold.R;
import com.ralbenor.hdold.app.ApplicationContext;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductListAdapter extends ABaseAdapter{
	/**
	 * Replaced by the constructor's list, so the adapter reads the caller's list directly.
	 */
	ArrayList<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();

	public ProductListAdapter(Context context,ArrayList<HashMap<String,String>> datalist) {
		super(context);
		list = datalist;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int itemLayoutRes() {
		return R.layout.list_item_product;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			ViewHolder holder) {
		ImageView iv_icon = (ImageView) holder.obtainView(convertView, R.id.iv_icon);
		TextView tv_name = (TextView) holder.obtainView(convertView, R.id.tv_name);
		TextView tv_time = (TextView) holder.obtainView(convertView, R.id.tv_time);
		TextView tv_money = (TextView) holder.obtainView(convertView, R.id.tv_money);

		HashMap<String, String> map = list.get(position);

		// Loads the main picture URL unchanged, unlike the order list, which rewrites it to a
		// smaller size.
		ApplicationContext.imageLoader.displayImage(map.get("main_pic"), iv_icon, ApplicationContext.options, null);
		tv_name.setText(map.get("product_name"));
		// This network-support text is the same for every product.
		tv_time.setText("支持 移动联通电信三网4G");
		tv_money.setText("￥"+map.get("price"));

		return convertView;
	}

}
