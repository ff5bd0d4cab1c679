/*
 * Adds no members, so all behaviour comes from WXCallbackActivity.
 */
package com.ralbenor.hdold.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
    
}
