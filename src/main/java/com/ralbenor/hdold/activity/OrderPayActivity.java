/*
 * Places a new order and shows the resulting payment flow in a WebView. initUI collects the
 * address, remark, product, product type and bonus code from the launching intent and folds them,
 * with the stored token, into one order-creation URL. The first onStart wires up the WebView and
 * posts to that URL. Page script can then call the bridge to jump to the created order's detail
 * screen. Analytics timing brackets each resume and pause.
 */
package com.ralbenor.hdold.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

public class OrderPayActivity extends BaseActivity{
	WebView mWebView;
	String url = "";
	private String buyer_remark = "";
	private String id = "";
	private String type_id = "";
	private String bonus_code = "";
	/**
	 * Unlike the other extras it has no empty default, though initUI overwrites all of them from
	 * the intent anyway.
	 */
	private String address_id;
	ProgressBar bar;
	@Override
	public void undateUI(Message msg) {
		
	}
	@Override
	public void initUI() {
		setContentView(R.layout.activity_payment);
		
		// Any missing extra comes back null and is concatenated as the text "null" in the URL
		// below.
		address_id = getIntent().getStringExtra("address_id");
		buyer_remark = getIntent().getStringExtra("buyer_remark");
		id = getIntent().getStringExtra("id");
		type_id = getIntent().getStringExtra("type_id");
		bonus_code = getIntent().getStringExtra("bonus_code");
		bar=(ProgressBar)findViewById(R.id.myProgressBar);
		
		// the free-text remark is encoded so it cannot break or add query parameters
		url="https://shop.example/api/account/order/add?token="+PreferenceUtil.getStringValue(this, "token")+"&serve_address_id="+address_id+"&payment_id=1&buyer_remark="+Uri.encode(buyer_remark)+"&product_id="+id+"&product_type="+type_id+"&bonus_code="+bonus_code;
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
	 * Connects loading progress to the bar and registers the bridge under the name startActivity;
	 * runs once, from the first onStart.
	 */
	private void setControl() {
    	mWebView = (WebView) findViewById(R.id.webshow);
    	mWebView.setWebChromeClient(new WebChromeClient(){  
            public void onProgressChanged(WebView view, int progress) {  
                // Completion removes the bar from layout; partial progress reshows it only from
                // INVISIBLE and always updates its value.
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
        mWebView.addJavascriptInterface(new WebAppInterface(this), "startActivity");
    }
    private void setWebStyle() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY); 
        mWebView.requestFocus();
        // Sends a POST with no body, so every order field travels in the query string built in
        // initUI.
        mWebView.postUrl(url, null);
        // Installed after the request starts; from then on, followed links reload inside this
        // view.
        mWebView.setWebViewClient(new MyWebViewClient());
        
    }
    @Override
	protected void onDestroy() {
		// Null when onStart never ran; otherwise the view is emptied and destroyed before
		// super.onDestroy.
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
    	 * Returning true after loading the URL here keeps navigation in the app instead of handing
    	 * it to a browser.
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
        	// Called from page script with the new order's number; finishing here means Back skips
        	// the order form.
        	startActivity(new Intent(OrderPayActivity.this , OrderDeatilActivity.class).putExtra("order_no", order_no));
			finish();
        }
    }
    @Override
	protected void onPause() {
    	super.onPause();
		MobclickAgent.onPageEnd("orderpayActivity"); //统计页面
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
	    super.onResume();
		// Uses the same page name as onPause so each start pairs with an end.
		MobclickAgent.onPageStart("orderpayActivity"); //统计页面
		MobclickAgent.onResume(this);
	}
}
