/*
 * Shows the payment page for an existing order inside a WebView. initUI reads the order number
 * from the launching intent and builds the page address with the stored token. The first onStart
 * wires up the WebView and loads that address. Page script can call back through a bridge object
 * to open the order detail screen and close this one. Analytics page timing starts in each
 * onResume and ends in each onPause.
 */
package com.ralbenor.hdold.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ralbenor.hdold.R;
import com.ralbenor.hdold.utils.PreferenceUtil;
import com.umeng.analytics.MobclickAgent;

public class OrderGoPayActivity extends BaseActivity{
	WebView mWebView;
	/**
	 * Built in initUI and loaded by setWebStyle, so it has to be set before the first onStart.
	 */
	String url = "";
	String order_no = "";
	String account = "";
	ProgressBar bar;
	@Override
	public void undateUI(Message msg) {
		
	}
	@Override
	public void initUI() {
		setContentView(R.layout.activity_payment);
		bar=(ProgressBar)findViewById(R.id.myProgressBar);
		
		order_no = getIntent().getStringExtra("order_no");
		// A missing order_no extra is concatenated as the text "null", so the server still
		// receives an invoice parameter.
		url="https://shop.example/api/account/wangyin/pay?token="+PreferenceUtil.getStringValue(this, "token")+"&invoice="+order_no;
	}

	@Override
	public void regUIEvent() {
		
	}

	@Override
	protected void onStart() {
		// Only the first start loads the page; a return from another app keeps it.
		if (mWebView == null) {
			setControl();
			setWebStyle();
		}
		super.onStart();
	}
		/**
		 * Links the progress bar to page loading and exposes the bridge object to page script;
		 * onStart calls it only while mWebView is still null.
		 */
		private void setControl() {
	    	mWebView = (WebView) findViewById(R.id.webshow);
	    	mWebView.setWebChromeClient(new WebChromeClient(){  
	            public void onProgressChanged(WebView view, int progress) {  
	                // At 100 the bar is removed from layout; below that it is made visible only if
	                // it is INVISIBLE, and its value is updated either way.
	                if(progress==100){  
	                    bar.setVisibility(View.GONE);  
	                }else{  
	                    if( View.INVISIBLE==bar.getVisibility()){  
	                        bar.setVisibility(View.VISIBLE);  
	                    }  
	                    bar.setProgress(progress);  
	                }  
	                super.onProgressChanged(view, progress);  
	            }  
	        });  
	        // Page script reaches the bridge as startActivity.goOrderDetailActivity(orderNo).
	        mWebView.addJavascriptInterface(new WebAppInterface(this), "startActivity");
	    }
	    
	    private void setWebStyle() {
	        mWebView.getSettings().setJavaScriptEnabled(true);
	        mWebView.getSettings().setSupportZoom(true);
	        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY); 
	        mWebView.requestFocus();
	        // A plain GET with no extra request headers.
	        mWebView.loadUrl(url, null);
	        mWebView.setWebViewClient(new MyWebViewClient());
	        
	    }
	 @Override
	protected void onDestroy() {
		// mWebView is still null if onStart never ran; the view is emptied and destroyed before
		// the base class tears the activity down.
		if (mWebView != null) {
            mWebView.clearHistory();
            mWebView.removeAllViewsInLayout();
            mWebView.clearDisappearingChildren();
            mWebView.clearFocus();
            mWebView.clearView();
            mWebView.destroy();
        }
		 super.onDestroy();
	}
	    class MyWebViewClient extends WebViewClient {
	    	/**
	    	 * Returning true after loading the URL here keeps every followed link inside this
	    	 * WebView.
	    	 */
	    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    		view.loadUrl(url);
	            return true;
	        }
	    }
	    
	    public class WebAppInterface {
	        Context mContext;
	        WebAppInterface(Context c) {
	            mContext = c;
	        }
	        @JavascriptInterface
	        public void goOrderDetailActivity(String order_no) {
	        	// Opens order detail for the number the page passes, then finishes so Back does
	        	// not return to the payment page.
	        	startActivity(new Intent(OrderGoPayActivity.this , OrderDeatilActivity.class).putExtra("order_no", order_no));
				finish();
	        }
	    }
	    @Override
		protected void onPause() {
	    	super.onPause();
			MobclickAgent.onPageEnd("ordergopayActivity"); 
			MobclickAgent.onPause(this);
		}

		@Override
		protected void onResume() {
			super.onResume();
			// The page name must match the one passed to onPageEnd in onPause so the analytics can
			// pair the two calls.
			MobclickAgent.onPageStart("ordergopayActivity"); //统计页面
			MobclickAgent.onResume(this);
		}
}
