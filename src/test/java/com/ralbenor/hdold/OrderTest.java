/*
 * Exercises the order screens against the test server: the tabbed order list and its paging,
 * failed refreshes, row actions that pay, cancel, ask for a refund or confirm receipt, the order
 * detail screen, and placing and paying orders through WebViews. The list helper runs pending
 * fragment transactions before it looks up a tab's fragment by tag. The row helper maps a data
 * index to a child view by adding the header count and subtracting the first visible position.
 * PostedWebView shadows WebView in the web tests, so they can read the posted URL and count loads.
 */
package com.ralbenor.hdold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbenor.hdold.activity.LoginsActivity;
import com.ralbenor.hdold.activity.OrderActivity;
import com.ralbenor.hdold.activity.OrderDeatilActivity;
import com.ralbenor.hdold.activity.OrderGoPayActivity;
import com.ralbenor.hdold.activity.OrderPayActivity;
import com.ralbenor.hdold.activity.TuidanActivity;
import com.ralbenor.hdold.fragment.FinishFragment;
import com.ralbenor.hdold.view.HdoldPullToRefreshListView;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class OrderTest extends StandIn {

	@Test
	public void tabsListTheirOrdersOnceLoggedIn() {
		// Opened before logIn, the screen shows its no_login panel, and its login button starts
		// LoginsActivity.
		OrderActivity order = Robolectric.buildActivity(OrderActivity.class).setup().get();
		assertEquals(View.VISIBLE, order.findViewById(R.id.no_login).getVisibility());
		order.login(null);
		started(LoginsActivity.class);

		logIn();
		// Opened logged in, the all tab loads its first page twice at once: its own load and onResume's update.
		ActivityController<OrderActivity> controller = Robolectric.buildActivity(OrderActivity.class).setup();
		order = controller.get();
		assertEquals(View.GONE, order.findViewById(R.id.no_login).getVisibility());
		HdoldPullToRefreshListView all = list(order, "a_fragment");
		waitForAnswers();
		// statuses draws every adapter row itself, so all five orders count even if some are not
		// laid out as children.
		assertEquals(List.of("等待付款", "待发货", "待收货", "已取消", "已完成"), statuses(all.getRefreshableView()));
		Ui.pullUp(all);
		// Pulling up appends the next page, taking the all tab from 5 to 7 rows.
		waitFor(() -> Ui.rows(all.getRefreshableView()) == 7);

		order.findViewById(R.id.rb_going).performClick();
		// Each tab's fragment is looked up by its tag after its radio button is tapped. The going
		// tab lists only the three open statuses, and the finish tab only cancelled and completed
		// ones.
		ListView going = list(order, "m_fragment").getRefreshableView();
		waitFor(() -> Ui.rows(going) == 3);
		assertEquals(List.of("等待付款", "待发货", "待收货"), statuses(going));

		order.findViewById(R.id.rb_finish).performClick();
		ListView finish = list(order, "f_fragment").getRefreshableView();
		waitFor(() -> Ui.rows(finish) == 4);
		assertEquals(List.of("已取消", "已完成", "已完成", "已取消"), statuses(finish));
		// The order list request went over https.
		assertEquals("https", server.scheme("account/order/list"));

		// Rebuilt as on a rotation, the screen gets its tabs back from the saved state.
		OrderActivity again = controller.recreate().get();
		// manager is read straight off OrderActivity. After recreate, the fragment under
		// f_fragment is again a FinishFragment.
		assertTrue(again.manager.findFragmentByTag("f_fragment") instanceof FinishFragment);
	}

	@Test
	public void aFailedPullEmptiesTheListAndEndsTheRefresh() throws Exception {
		logIn();
		OrderActivity order = Robolectric.buildActivity(OrderActivity.class).setup().get();
		HdoldPullToRefreshListView all = list(order, "a_fragment");
		waitForAnswers();
		pullDownFailing(all, "等待付款");

		// A new server is started and kept in server, and logIn runs again before the finish tab
		// is opened.
		server = start();
		logIn();
		order.findViewById(R.id.rb_finish).performClick();
		HdoldPullToRefreshListView finish = list(order, "f_fragment");
		waitFor(() -> Ui.rows(finish.getRefreshableView()) == 4);
		pullDownFailing(finish, "已完成");
	}

	@Test
	public void rowActionsMoveTheOrders() throws Exception {
		logIn();
		OrderActivity order = Robolectric.buildActivity(OrderActivity.class).setup().get();
		ListView rows = list(order, "a_fragment").getRefreshableView();
		// The first page has five orders, in the status order checked in
		// tabsListTheirOrdersOnceLoggedIn, with HD2016000 awaiting payment first.
		waitFor(() -> Ui.rows(rows) == 5);

		row(rows, 0).findViewById(R.id.tv_ok).performClick();
		assertEquals("HD2016000", started(OrderGoPayActivity.class).getStringExtra("order_no"));
		// Position 1 is passed for the first order, which assumes one header view before it, the
		// same shift that row applies.
		rows.performItemClick(row(rows, 0), 1, 1);
		assertEquals("HD2016000", started(OrderDeatilActivity.class).getStringExtra("order_no"));

		// Cancelling the unpaid first order changes that row's status in place.
		row(rows, 0).findViewById(R.id.tv_cancal).performClick();
		waitFor(() -> "已取消".equals(status(row(rows, 0))));

		// On the second order, which awaits shipment, tv_ok opens a reason dialog. Confirming it
		// starts TuidanActivity and stores the reason on the server's order.
		row(rows, 1).findViewById(R.id.tv_ok).performClick();
		Dialog reason = ShadowDialog.getLatestDialog();
		((EditText) reason.findViewById(R.id.et_content)).setText("不想要了");
		reason.findViewById(R.id.btn_sure).performClick();
		waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
		// The refund screen is built from the intent the order screen started and must show the
		// order's amount.
		Activity refund = Robolectric.buildActivity(TuidanActivity.class, started(TuidanActivity.class)).setup().get();
		assertTrue(Ui.texts(refund.getWindow().getDecorView()).contains("￥1299.00"));
		assertEquals("不想要了", server.order("HD2016001").getString("cancel_reason"));
		// The row's status is checked by waiting, since it turns to cancelled only once the
		// server's answer arrives.
		waitFor(() -> "已取消".equals(status(row(rows, 1))));

		row(rows, 2).findViewById(R.id.tv_ok).performClick();
		waitFor(() -> "已完成".equals(status(row(rows, 2))));
		// The completed status shown in the row goes with order_status 4 on the server, the same
		// value that confirming on the detail screen produces.
		assertEquals(4, server.order("HD2016002").getInt("order_status"));

		// Tapped again on the now completed row, tv_ok opens a confirmation dialog, and its sure
		// button dials the shop's number.
		row(rows, 2).findViewById(R.id.tv_ok).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		assertEquals("tel:075500000000", shadowOf(order).getNextStartedActivity().getDataString());
	}

	@Test
	public void detailShowsTheOrderAndConfirmsIt() throws Exception {
		logIn();
		// detail returns only once tv_time has text, which is the sign that the detail response
		// has been shown.
		OrderDeatilActivity detail = detail("HD2016002");
		List<String> texts = Ui.texts(detail.getWindow().getDecorView());
		assertTrue(texts.containsAll(List.of("青禾 M1 平板电脑", "张三", "广东省深圳市南山区科技园路1号", "￥999.00", "SF100002", "确认收货")));
		assertEquals("https", server.scheme("account/order/order_detail"));
		// The product image arrives separately from the text, so the test waits for a drawable.
		waitFor(() -> ((ImageView) detail.findViewById(R.id.iv_image)).getDrawable() != null);
		detail.findViewById(R.id.tv_ok).performClick();
		// After the receipt is confirmed, tv_ok shows the after-sales label padded with full-width
		// spaces.
		waitFor(() -> "　售后　".equals(((TextView) detail.findViewById(R.id.tv_ok)).getText().toString()));
		assertEquals(4, server.order("HD2016002").getInt("order_status"));

		// An order cancelled elsewhere meanwhile: the server's refusal shows.
		OrderDeatilActivity open = detail("HD2016000");
		// The server's copy is set to status 3 after the screen has loaded. The screen still
		// offers cancel, and the server's refusal message must appear as a toast.
		server.order("HD2016000").put("order_status", 3);
		open.findViewById(R.id.tv_cancal).performClick();
		waitFor(() -> "只有待付款的订单可以取消".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	@Config(shadows = PostedWebView.class)
	public void placingAnOrderPostsOrderAddAndOpensItsDetail() throws Exception {
		logIn();
		// The remark contains an ampersand, so the test can see that the posted query holds it
		// Uri-encoded and does not split it into an extra parameter.
		Intent buy = new Intent().putExtra("address_id", "2").putExtra("id", "103").putExtra("type_id", "2")
				.putExtra("buyer_remark", "周末送货 & 先电话").putExtra("bonus_code", "");
		OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class, buy).setup().get();
		PostedWebView web = Shadow.extract(pay.findViewById(R.id.webshow));
		// For type_id 2 the posted query must carry payment_id=1, along with the address id, the
		// encoded remark and the product id 103, in that order.
		assertTrue(web.posted.contains("serve_address_id=2&payment_id=1&buyer_remark=" + Uri.encode("周末送货 & 先电话") + "&product_id=103"));

		// The text that page returns for the posted URL by POST must contain a
		// goOrderDetailActivity call, and group 1 captures the new order number passed to it.
		Matcher script = Pattern.compile("goOrderDetailActivity\\('(\\w+)'\\)").matcher(page(web.posted, "POST"));
		assertTrue(script.find());
		// The server's stored order must keep the decoded remark, the contact of address 2, and
		// status 0 for an unpaid order.
		JSONObject placed = server.order(script.group(1));
		assertEquals("周末送货 & 先电话", placed.getString("buyer_remark"));
		assertEquals("李四", placed.getString("contacts"));
		assertEquals(0, placed.getInt("order_status"));

		((OrderPayActivity.WebAppInterface) web.getJavascriptInterface("startActivity")).goOrderDetailActivity(script.group(1));
		assertEquals(script.group(1), started(OrderDeatilActivity.class).getStringExtra("order_no"));
		// Opening the order detail also finishes the pay screen.
		assertTrue(pay.isFinishing());
	}

	@Test
	@Config(shadows = PostedWebView.class)
	public void theOrderIsPostedOnceOverHttpsAndNotAgainOnReturn() throws Exception {
		logIn();
		ActivityController<OrderPayActivity> pay = Robolectric.buildActivity(OrderPayActivity.class,
				new Intent().putExtra("address_id", "2").putExtra("id", "103").putExtra("type_id", "2")).setup();
		PostedWebView web = Shadow.extract(pay.get().findViewById(R.id.webshow));
		// Pausing, stopping, restarting and resuming imitates leaving the app and coming back.
		// loads staying at 1 shows that neither postUrl nor the header-taking loadUrl ran again.
		pay.pause().stop().restart().resume();
		assertEquals(1, web.loads);
		assertTrue(web.posted.startsWith("https://"));
	}

	@Test
	@Config(shadows = PostedWebView.class)
	public void payingAnOpenOrderLeavesItUnpaid() throws Exception {
		logIn();
		ActivityController<OrderGoPayActivity> controller = Robolectric.buildActivity(OrderGoPayActivity.class,
				new Intent().putExtra("order_no", "HD2016000")).setup();
		OrderGoPayActivity pay = controller.get();
		PostedWebView web = Shadow.extract(pay.findViewById(R.id.webshow));
		String url = web.getLastLoadedUrl();
		// The pay URL must use https, go to the online bank pay path and end with the invoice
		// parameter holding the order number.
		assertTrue(url.startsWith("https://") && url.contains("/api/account/wangyin/pay?") && url.endsWith("&invoice=HD2016000"));
		// Back from the bank's app, the page is kept and not loaded again.
		controller.pause().stop().restart().resume();
		assertEquals(1, web.loads);
		// The page fetched by GET for that URL reports the order as not yet paid, and the server
		// still has order_status 0 and is_pay "0".
		assertTrue(page(url, "GET").contains("尚未支付"));
		assertEquals(0, server.order("HD2016000").getInt("order_status"));
		assertEquals("0", server.order("HD2016000").getString("is_pay"));
	}

	/** A WebView that keeps the URL it was asked to post to and counts its posts and loads. */
	@Implements(WebView.class)
	public static class PostedWebView extends ShadowWebView {
		/**
		 * Last URL passed to postUrl; the post body is not kept.
		 */
		String posted;
		/**
		 * Counts postUrl calls and calls to the loadUrl overload that takes headers together, so
		 * one number covers both ways of loading.
		 */
		int loads;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			posted = url;
			loads++;
		}

		@Implementation
		protected void loadUrl(String url, Map<String, String> headers) {
			// Calling super keeps ShadowWebView's own handling, including the last loaded URL that
			// payingAnOpenOrderLeavesItUnpaid reads.
			super.loadUrl(url, headers);
			loads++;
		}
	}

	private static OrderDeatilActivity detail(String orderNo) {
		OrderDeatilActivity detail = Robolectric.buildActivity(OrderDeatilActivity.class,
				new Intent().putExtra("order_no", orderNo)).setup().get();
		// Text in tv_time is the sign that the detail response has been shown.
		waitFor(() -> ((TextView) detail.findViewById(R.id.tv_time)).length() > 0);
		return detail;
	}

	private static HdoldPullToRefreshListView list(OrderActivity order, String tag) {
		// Fragment transactions from setup or from a tab click may still be pending. Running them
		// first lets findFragmentByTag find the new fragment and its view.
		order.manager.executePendingTransactions();
		return (HdoldPullToRefreshListView) order.manager.findFragmentByTag(tag).getView().findViewById(R.id.lv_order);
	}

	private static View row(ListView rows, int i) {
		// getChildAt counts only laid-out children, so a data index is shifted by the header count
		// and the first visible position. With one header and position 0 on top, order 2 is child
		// 3.
		return rows.getChildAt(i + rows.getHeaderViewsCount() - rows.getFirstVisiblePosition());
	}

	private static String status(View row) {
		return ((TextView) row.findViewById(R.id.tv_status)).getText().toString();
	}

	/** The statuses of all rows, each drawn as the list draws it. */
	private static List<String> statuses(ListView rows) {
		// Adding the header count to i skips header positions. getView with a null convert view
		// builds a fresh row for each order.
		return IntStream.range(0, Ui.rows(rows)).mapToObj(i -> status(rows.getAdapter().getView(i + rows.getHeaderViewsCount(), null, rows)))
				.collect(Collectors.toList());
	}
}
