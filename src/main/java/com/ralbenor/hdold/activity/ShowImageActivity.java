/*
 * Full-screen pager over pictures whose URLs sit in the "map" extra under the keys img0, img1 and
 * so on, with "size" holding the count as a decimal string. It opens on the page given by the
 * "index" extra (0 if absent) and keeps a "current/total" counter in step through the page
 * listener.
 */
package com.ralbenor.hdold.activity;

import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbenor.hdold.R;
import com.ralbenor.hdold.app.ApplicationContext;

import java.util.HashMap;

/**
 * Pictures img0..img{size-1} of the extra "map", paged from the extra "index".
 */
public class ShowImageActivity extends BaseActivity {

	private HashMap<String, String> map;
	private int size;
	private TextView tv_image_current_index;

	@Override
	public void undateUI(Message msg) {
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initUI() {
		setContentView(R.layout.activity_show_images);
		map = (HashMap<String, String>) getIntent().getSerializableExtra("map");
		// parseInt throws if "size" is missing or not a number; the pager's page count is this
		// value.
		size = Integer.parseInt(map.get("size"));
		tv_image_current_index = getTextView(R.id.tv_image_current_index);
		ViewPager pager = getViewPager(R.id.pager);
		pager.setAdapter(new ImageAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		int index = getIntent().getIntExtra("index", 0);
		pager.setCurrentItem(index);
		// The listener reports only page changes, so the starting page's counter is set here;
		// index 2 with size 5 shows 3/5.
		showIndex(index);
	}

	private void showIndex(int position) {
		tv_image_current_index.setText((position + 1) + "/" + size);
	}

	@Override
	public void regUIEvent() {
	}

	private class ImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return size;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ImageView image = new ImageView(ShowImageActivity.this);
			// Position n reads the key "img" + n, so page 0 shows img0; each page gets a new
			// ImageView that the loader fills.
			ApplicationContext.imageLoader.displayImage(map.get("img" + position), image, ApplicationContext.options);
			((ViewPager) container).addView(image);
			return image;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
