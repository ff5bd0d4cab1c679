/*
 * Renders the user's collected products as list rows from a list of string maps, one map per row.
 * Each bind fills title, brief, price and an off-sale marker, inflates one thumbnail per image URL
 * found under keys "img0" onward, and sets the favourite icon. Image taps and favourite taps do
 * not change data here; they hand the row's map to the OnImageClickCallback supplied at
 * construction, which decides what happens next.
 */
package com.ralbenor.hdold.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbenor.hdold.R;
import com.ralbenor.hdold.app.ApplicationContext;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

public class CollectListAdapter extends BaseAdapter{

	/**
	 * Holds the caller's list itself, so edits the caller makes show up after the adapter is told
	 * the data changed.
	 */
	private ArrayList<HashMap<String, String>> data;
	private Context context;
	OnImageClickCallback callback;

	public CollectListAdapter(ArrayList<HashMap<String, String>> data,Context context,OnImageClickCallback callback) {
		this.data = data;
		this.context = context;
		this.callback = callback;
	}

	/**
	 * Receives row actions: onCollect for the favourite icon, and onShowImage with the tapped
	 * thumbnail's index within that row.
	 */
	public interface OnImageClickCallback{
		public void onCollect(HashMap<String, String> map);
		public void onShowImage(HashMap<String, String> map,int position);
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

	@SuppressLint("InflateParams") public View getView(int position, View view, ViewGroup viewGroup) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		ViewHolder holder;
		// Inflates and caches child views only for a new row; a recycled row reuses the holder
		// stored in its tag.
		if (view==null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.list_item_collect, null);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.status = (TextView) view.findViewById(R.id.status);
			holder.money = (TextView) view.findViewById(R.id.money);
			holder.content = (TextView) view.findViewById(R.id.content);
			holder.lin_img = (LinearLayout) view.findViewById(R.id.lin_img);
			holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
			holder.iv_collect = (ImageView) view.findViewById(R.id.iv_collect);
			holder.iv_outtime = (ImageView) view.findViewById(R.id.iv_outtime);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final HashMap<String, String> map = data.get(position);
		holder.title.setText(map.get("product_name"));
		holder.content.setText(map.get("brief"));
		holder.money.setText("￥"+map.get("price"));
		// Status "1" means on sale and hides the off-sale marker; any other value shows it.
		if (map.get("status").equals("1")) {//1：在售
			holder.iv_outtime.setVisibility(View.GONE);
		}else {
			holder.iv_outtime.setVisibility(View.VISIBLE);
		}
		// The "size" value gives the number of image keys to read; for example, size 3 loads
		// "img0", "img1" and "img2".
		int size = Integer.parseInt(map.get("size"));
		// Clears thumbnails left by the row's previous use before adding this item's images.
		holder.lin_img.removeAllViews();
		for (int i = 0; i < size; i++) {
			View v = inflater.inflate(R.layout.layout_image, null);
			final ImageView iv_image = (ImageView) v.findViewById(R.id.iv_image);
			ApplicationContext.imageLoader.displayImage(map.get("img"+i), iv_image, ApplicationContext.options, new SimpleImageLoadingListener(){
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					// Turns the loader's failure type into a toast message for the user.
					String message = null;
					switch (failReason.getType()) {
					case IO_ERROR:
						message = "加载错误";
						break;
					case DECODING_ERROR:
						message = "图片无法显示";
						break;
					case NETWORK_DENIED:
						message = "网络有问题，无法加载";
						break;
					case OUT_OF_MEMORY:
						message = "图片太大无法显示";
						break;
					case UNKNOWN:
						message = "未知的错误";
						break;
					}
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
				}
			});
			// Stores the image index on the view so that the click handler can report which
			// thumbnail was tapped.
			iv_image.setTag(R.id.iv_image, i);
			iv_image.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					callback.onShowImage(map,(Integer) iv_image.getTag(R.id.iv_image));//点击图片进入预览
				}
			});
			holder.lin_img.addView(v);
		}

		// "0" shows the not-collected icon and "1" shows the collected icon.
		if (map.get("is_favorite").equals("0")) {
			holder.iv_collect.setImageResource(R.drawable.collect_n);
		}else if (map.get("is_favorite").equals("1")) {
			holder.iv_collect.setImageResource(R.drawable.collect_y);
		}

		holder.tv_time.setVisibility(View.GONE);
		// Rebinds on every call, so a recycled row reports its current map rather than the one it
		// showed before.
		holder.iv_collect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				callback.onCollect(map);
			}
		});

		return view;
	}

	class ViewHolder {
		TextView title;
		TextView status;
		TextView content;
		TextView money;
		TextView tv_time;
		ImageView iv_outtime;
		ImageView iv_collect;
		LinearLayout lin_img;
	}

}
