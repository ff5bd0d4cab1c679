/*
 * Binds orders to rows of the base adapter's list layout. Each row shows a thumbnail, creation
 * time, product name and total amount. order_status decides the status label and which of two
 * action buttons appear and with what text. Both buttons only pass the order map to the OnBtnClick
 * callback.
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

public class OrderListAdapter extends ABaseAdapter{

	/**
	 * The empty list is replaced by the constructor's argument, so the adapter reads the caller's
	 * list directly.
	 */
	ArrayList<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
	OnBtnClick click;

	public OrderListAdapter(Context context,ArrayList<HashMap<String,String>> datalist,OnBtnClick click) {
		super(context);
		list = datalist;
		this.click = click;
	}

	public interface OnBtnClick{
		public void onSureClick(HashMap<String, String> map);
		public void onCancalClick(HashMap<String, String> map);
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

	/**
	 * Supplies the row layout that the base adapter uses for each item.
	 */
	@Override
	public int itemLayoutRes() {
		return R.layout.list_item_order;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			ViewHolder holder) {
		// Child views come from the holder passed in by the base adapter rather than by looking
		// them up here.
		ImageView iv_image = (ImageView) holder.obtainView(convertView, R.id.iv_image);
		TextView tv_time = (TextView) holder.obtainView(convertView, R.id.tv_time);
		TextView tv_status = (TextView) holder.obtainView(convertView, R.id.tv_status);
		TextView tv_title = (TextView) holder.obtainView(convertView, R.id.tv_title);
		TextView tv_money = (TextView) holder.obtainView(convertView, R.id.tv_money);
		TextView money = (TextView) holder.obtainView(convertView, R.id.money);
		final TextView tv_ok = (TextView) holder.obtainView(convertView, R.id.tv_ok);
		final TextView tv_cancal = (TextView) holder.obtainView(convertView, R.id.tv_cancal);

		final HashMap<String, String> map = list.get(position);
		// Asks for a smaller thumbnail by rewriting the size in the URL; for example,
		// ".../p_1000x1000.jpg" becomes ".../p_360x360.jpg".
		ApplicationContext.imageLoader.displayImage(map.get("main_pic").replace("1000x1000", "360x360"), iv_image, ApplicationContext.options, null);
		tv_time.setText(map.get("create_at"));
		tv_title.setText(map.get("product_name"));
		tv_money.setText("￥"+map.get("total_amount"));
		// The same total appears in two places in the row.
		money.setText("￥"+map.get("total_amount"));
		int status = Integer.parseInt(map.get("order_status"));
		switch (status) {
		case 0://待支付
			tv_status.setText("等待付款");
			tv_ok.setText("立即付款");
			tv_cancal.setText("取消订单");
			tv_cancal.setVisibility(View.VISIBLE);
			tv_ok.setVisibility(View.VISIBLE);
			break;
		case 1://待发货
			tv_status.setText("待发货");
			tv_ok.setText("申请退款");
			tv_cancal.setVisibility(View.GONE);
			tv_ok.setVisibility(View.VISIBLE);
			break;
		case 2://待收货
			tv_status.setText("待收货");
			tv_ok.setText("确认收货");
			tv_cancal.setVisibility(View.GONE);
			tv_ok.setVisibility(View.VISIBLE);
			break;
		case 3://取消
			tv_status.setText("已取消");
			tv_ok.setVisibility(View.GONE);
			tv_cancal.setVisibility(View.GONE);
			break;
		case 4://交易完成
			tv_status.setText("已完成");
			tv_ok.setText("　售后　");
			tv_ok.setVisibility(View.VISIBLE);
			tv_cancal.setVisibility(View.GONE);
			break;
		// Status 5 shows the same label and after-sale button as status 4.
		case 5:
			tv_status.setText("已完成");
			tv_ok.setText("　售后　");
			tv_ok.setVisibility(View.VISIBLE);
			tv_cancal.setVisibility(View.GONE);
			break;
		// Status 6 shows the cancelled label and hides both buttons, as status 3 does.
		case 6:
			tv_status.setText("已取消");
			tv_ok.setVisibility(View.GONE);
			tv_cancal.setVisibility(View.GONE);
			break;

		}

		// One callback serves pay, refund, confirm receipt and after-sale, so the receiver must
		// read order_status from the map to know which action the button offered.
		tv_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				click.onSureClick(map);
			}
		});

		// The cancel button is visible only for status 0, so this handler fires only for unpaid
		// orders.
		tv_cancal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				click.onCancalClick(map);
			}
		});

		return convertView;
	}

}
