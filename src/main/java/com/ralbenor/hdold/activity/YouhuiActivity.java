/*
 * Sets the coupon screen layout, then shows a short toast saying the user has no coupons; it
 * registers no events and ignores update messages.
 */
package com.ralbenor.hdold.activity;

import android.os.Message;

import com.ralbenor.hdold.R;

/**
 * @ClassName: YouhuiActivity
 * @Description: 优惠劵
 */
public class YouhuiActivity extends BaseActivity {

    @Override
    public void initUI() {
        setContentView(R.layout.activity_youhui);
        showToatWithShort("您还没有优惠劵哦");

    }

    @Override
    public void regUIEvent() {


    }

    @Override
    public void undateUI(Message msg) {
    }


}
