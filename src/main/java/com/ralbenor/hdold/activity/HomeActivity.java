/*
 * Shows the home screen: a paged, pull-to-refresh product list topped by an auto-scrolling banner.
 * getshopdata fetches one page into data, attaches each product's extra image URLs, and appends
 * the page to productList, which the CollectListAdapter displays. Pull-down resets to page 1, and
 * pull-up asks for the next page. onResume loads the banner once and restarts a scheduled executor
 * whose ScrollTask advances currentItem off the main thread. It then posts to handler, which moves
 * the ViewPager on the main thread. collect adds or removes a favorite and flips is_favorite in
 * the shared product map once the server confirms.
 */
package com.ralbenor.hdold.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ralbenor.hdold.R;
import com.ralbenor.hdold.adapter.CollectListAdapter;
import com.ralbenor.hdold.app.ApplicationContext;
import com.ralbenor.hdold.utils.HttpUtil;
import com.ralbenor.hdold.utils.PreferenceUtil;
import com.ralbenor.hdold.view.HdoldPullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity {
	HdoldPullToRefreshListView lv_data;
	private ScheduledExecutorService scheduledExecutorService;

	private LinearLayout ll_dots;

    /**
     * Banner entries; their count is the pager's page count, and an empty list tells onResume the
     * banner still has to be fetched.
     */
    private ArrayList<Map<String, String>> data_list;

    /**
     * dots and imageViews are filled per banner at the same index as data_list, so position i in
     * the pager, the dot row and data_list all refer to the same banner.
     */
    private List<View> dots;
    private List<ImageView> imageViews;
    ViewPager vp;
    CollectListAdapter adapter;
    View view_bottom;
    /**
     * Written by ScrollTask on the executor thread and by MyPageChangeListener on the main thread,
     * and read by handler to pick the page.
     */
    private int currentItem = 0;
    /**
     * data holds only the page being parsed and is cleared before each request. productList is the
     * accumulated list shown by the adapter.
     */
    private ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
    private ArrayList<HashMap<String, String>> productList=new ArrayList<HashMap<String, String>>();

    /**
     * One-based page number: loadMore raises it, refresh resets it to 1, and a failed later page
     * lowers it again.
     */
    private int page = 1;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			vp.setCurrentItem(currentItem);
		}
	};

	@Override
	public void undateUI(Message msg) {
	}

	@Override
	public void initUI() {
		setContentView(R.layout.activity_home);
		lv_data = (HdoldPullToRefreshListView) findViewById(R.id.lv_data);
		view_bottom = getLayoutInflater().inflate(R.layout.view_bottom, null);
		dots = new ArrayList<View>();
        data_list=new ArrayList<Map<String,String>>();
        imageViews=new ArrayList<ImageView>();

		// onResume shuts this executor down before making a new one, so it has to exist before the
		// first resume.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();

		// The adapter keeps this productList reference, so the list is only changed in place and
		// followed by notifyDataSetChanged, never replaced.
		adapter = new CollectListAdapter(productList, this, new CollectListAdapter.OnImageClickCallback() {
			@Override
			public void onShowImage(HashMap<String, String> map, int current) {
				startActivity(new Intent(HomeActivity.this, ShowImageActivity.class).putExtra("map", map).putExtra("index", current));
			}

			@Override
			public void onCollect(HashMap<String, String> map) {
				collect(map);
			}
		});
		lv_data.setAdapter(adapter);
        getshopdata();
	}
	/**
	 * A logged-out user is sent to the login screen. Otherwise is_favorite "0" picks the add URL
	 * and "1" the del URL, and the token and product_id go as query parameters.
	 */
	public void collect(final HashMap<String,String> map) {
	        if (!ApplicationContext.getInstance().getStatic()) {
	            startActivity(LoginsActivity.class);
	        } else{
	            String url="";
                if (map.get("is_favorite").equals("0")) {
                    url = "https://api.shop.example/api/account/favorite/add?";
                }else if (map.get("is_favorite").equals("1")) {
                    url = "https://api.shop.example/api/account/favorite/del?";
                }
	        RequestParams params = new RequestParams();
	        	params.put("product_id",map.get("product_id"));
	        	params.put("token", PreferenceUtil.getStringValue(this,"token"));
	        HttpUtil.getClient().get(url, params, new JsonHttpResponseHandler() {
	            @Override
	            public void onFailure(Throwable e, JSONObject errorResponse) {
	                super.onFailure(e, errorResponse);
	                ApplicationContext.showToatWithShort("请求失败");
	            }
	
	            @Override
	            public void onSuccess(JSONObject response) {
	                super.onSuccess(response);
	                try {
	                    if (response.getString("code").equals("1")) {
                            // The map is the same object held in productList, so flipping "0" to
                            // "1" or "1" to "0" here and notifying the adapter redraws that row's
                            // favorite state.
                            if(map.get("is_favorite").equals("0")){
                                map.put("is_favorite","1");
                            }else if(map.get("is_favorite").equals("1")){
                                map.put("is_favorite","0");
                            }
	                        adapter.notifyDataSetChanged();
	                    }
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                }
	            }
	
	            @Override
	            public void onStart() {
	                super.onStart();
	            }
	
	            @Override
	            public void onFinish() {
	                super.onFinish();
	            }
	        });
	        }
	    }

	private void getshopdata() {
		// Clearing data first lets the empty check below tell whether this page brought any
		// products.
		data.clear();
		RequestParams params = new RequestParams();
		if(ApplicationContext.getInstance().getStatic()){
			params.put("user_id",PreferenceUtil.getStringValue(this,"user_id"));
		}
		params.put("page", page + "");
		HttpUtil.getClient().get("https://api.shop.example/api/product/list?", params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				ApplicationContext.showToatWithShort("请求失败");
				// The page that failed is asked for again on the next pull.
				if (page > 1) {
					page--;
				}
				lv_data.onRefreshComplete();
			}

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				try {
					Log.e("sss",response.toString());
					if (response.getString("code").equals("1")) {
						JSONArray array = response.getJSONObject("data").getJSONArray("product_list");
						if(array.length()>0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonObject = array.getJSONObject(i);
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("sort_num", jsonObject.optString("sort_num"));
								map.put("price", jsonObject.optString("price"));
								map.put("created_at", jsonObject.optString("created_at"));
								map.put("product_id", jsonObject.optString("product_id"));
								map.put("status", jsonObject.optString("status"));
								map.put("product_name", jsonObject.optString("product_name"));
								// Only the size segment of the URL changes, for example
								// ".../p_1000x1000.jpg" becomes ".../p_360x360.jpg"; the same swap
								// is applied to the extra images below.
								map.put("img0", jsonObject.optString("main_pic").replace("1000x1000", "360x360"));
								map.put("recommend", jsonObject.optString("recommend"));
								map.put("brief", jsonObject.optString("brief"));
								map.put("tag", jsonObject.optString("tag"));
								map.put("is_favorite",jsonObject.optString("is_favorite"));
								data.add(map);
							}
							// imgs is keyed by product_id. getJSONArray throws if a product has no
							// entry, which skips the whole page before productList is touched.
							JSONObject object = response.getJSONObject("data").getJSONObject("imgs");
							for (int i = 0; i < data.size(); i++) {
								HashMap<String, String> map = data.get(i);
								JSONArray jsonArray = object.getJSONArray(map.get("product_id"));
								// size counts the main picture img0 plus the extra entries, so
								// three entries under imgs give size "4" and keys img0 through
								// img3.
								map.put("size", (jsonArray.length() +1)+ "");
								for (int j = 0; j < jsonArray.length(); j++) {
									JSONObject jsonObject = jsonArray.getJSONObject(j);
									map.put("img" + (j + 1), jsonObject.getString("url").replace("1000x1000", "360x360"));
								}
							}
						}
						// A page with no products marks the end of the list. Pull-from-end is
						// turned off and the footer is added, until refresh puts both back.
						if (data.size()>0){
							productList.addAll(data);
							adapter.notifyDataSetChanged();
						}else if (data.size()==0) {
							lv_data.onRefreshComplete();
							lv_data.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							lv_data.getRefreshableView().addFooterView(view_bottom);
						}
					} else {
						ApplicationContext.showToatWithShort("没有数据了");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached on every success path, including a JSON exception, so the pull indicator
				// always stops.
				lv_data.onRefreshComplete();
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

    @Override
    public void regUIEvent() {
        lv_data.setListener(new HdoldPullToRefreshListView.onRefresh() {
            @Override
            public void refresh() {
                // productList is emptied and redrawn before the asynchronous request, so old rows
                // vanish at once. The mode and footer changes after the call still take effect
                // before the reply arrives.
                page = 1;
                productList.clear();
                adapter.notifyDataSetChanged();
                getshopdata();
                lv_data.setMode(PullToRefreshBase.Mode.BOTH);
                lv_data.getRefreshableView().removeFooterView(view_bottom);
            }

            @Override
            public void loadMore() {
                page++;
                getshopdata();
            }
        });
        lv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!isFastDoubleClick()) {
				    HashMap<String, String> map = (HashMap<String, String>)parent.getItemAtPosition(position);
                    // The banner header and the end footer hold no product.
                    if (map != null) {
                        startActivity(new Intent(HomeActivity.this, ShopDetailActivity.class).putExtra("id", map.get("product_id")).putExtra("title",map.get("product_name")));
                    }
	            	} 
        }
		});
    }

	@Override
	protected void onResume() {
		super.onResume();
		// After a successful load data_list is no longer empty, so later resumes do not add a
		// second header.
		if (data_list.size() <= 0) {
			getBannerData();
		}
		// The old executor is shut down before a new one is made. The first scroll comes after 1
		// second, then one every 4 seconds.
		scheduledExecutorService.shutdown();
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 4, TimeUnit.SECONDS);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// With the default ScheduledThreadPoolExecutor policy, shutdown cancels the periodic
		// ScrollTask, so the banner stops turning while the screen is hidden.
		scheduledExecutorService.shutdown();
	}

	private void getBannerData() {
        data_list.clear();
		HttpUtil.getClient().get("http://api.shop.example/api/banner/list?", new JsonHttpResponseHandler() {
            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                super.onFailure(e, errorResponse);
				ApplicationContext.showToatWithShort("请求失败");
            }
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				try {
					if (response.getString("code").equals("1")) {
                        JSONArray array_ads_data = response.getJSONArray("data");
						for (int i = 0; i < array_ads_data.length(); i++) {
							JSONObject object = array_ads_data.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("id", object.getString("id"));
							map.put("ad_url", object.getString("ad_url"));
							map.put("title", object.getString("title"));
							data_list.add(map);
						}
						// No banner, no header: the next resume asks again.
						if (data_list.size() == 0) {
							return;
						}

						// The header is built only once there are banners: one dot and one
						// ImageView per entry, loaded through the shared imageLoader.
						View vpView = getLayoutInflater().inflate(R.layout.view_header, null);

						ll_dots = (LinearLayout) vpView.findViewById(R.id.ll_dots);
						ll_dots.removeAllViews();
						imageViews.clear();
						vp = (ViewPager) vpView.findViewById(R.id.vp);

						for (int index = 0; index < data_list.size(); index++) {
							View ll_dot = getLayoutInflater().inflate(R.layout.view_dot, null);
							dots.add(ll_dot);
							ll_dots.addView(ll_dot);
							// Each iteration captures its own map, so every banner click opens
							// WebviewActivity with that banner's id and title.
							final Map<String, String> map =	data_list.get(index);
							ImageView image = new ImageView(HomeActivity.this);
							ApplicationContext.imageLoader.displayImage(map.get("ad_url"),
									image, ApplicationContext.options, null);
							image.setScaleType(ImageView.ScaleType.CENTER_CROP);
							imageViews.add(image);
							image.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									if (!isFastDoubleClick()) {
									Intent intent = new Intent(HomeActivity.this,WebviewActivity.class);
									intent.putExtra("id", map.get("id"));
									intent.putExtra("title", map.get("title"));
									startActivity(intent);
										}
								}
							});

						}
						// The adapter and page listener are set before the header is added to the
						// list, so the pager is ready when it first appears.
						vp.setAdapter(new MyAdapter());
						vp.setOnPageChangeListener(new MyPageChangeListener());
						lv_data.getRefreshableView().addHeaderView(vpView);
                    }
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
		});
	}
	/**
	 * Runs on the executor thread and only computes the next index, leaving the ViewPager to be
	 * moved through handler on the main thread. With three banners and currentItem 2, (2 + 1) % 3
	 * gives 0, wrapping to the first.
	 */
	private class ScrollTask implements Runnable {
		@Override
		public void run() {
			// 轮播图尚未加载时跳过本次，避免异常导致定时任务被终止
			if (vp == null || imageViews.isEmpty()) {
				return;
			}
			synchronized (vp) {
				currentItem = (currentItem + 1) % imageViews.size();
				handler.obtainMessage().sendToTarget();
			}
		}
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		private int oldPosition = 0;

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Copying position into currentItem lets auto-scroll continue from a manual swipe. The
		 * previous dot is dimmed and the new one highlighted, with oldPosition starting at 0.
		 */
		@Override
		public void onPageSelected(int position) {
			currentItem = position;
			dots.get(oldPosition).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_n);
			dots.get(position).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_s);
			oldPosition = position;
		}
	}
	
	/**
	 * Serves the prebuilt imageViews by index, with the count taken from data_list; since the
	 * ImageView itself is the page key, isViewFromObject compares identity.
	 */
	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return data_list.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViews.get(position));
			return imageViews.get(position);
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
