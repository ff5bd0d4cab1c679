/*
 * Works the home tab's product list and the screens reached from it: banner pages, the heart that
 * adds or removes a favourite, the picture preview, product detail with login and address choice
 * before the pay screen, and the favourites list. home builds MainActivity and returns its current
 * tab activity. row waits until the S1 product's row is present. favourites builds a new
 * CollectActivity on each call, so every check sees the server's favourites at that moment.
 */
package com.ralbenor.hdold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbenor.hdold.activity.CollectActivity;
import com.ralbenor.hdold.activity.FaqActivity;
import com.ralbenor.hdold.activity.LoginsActivity;
import com.ralbenor.hdold.activity.MainActivity;
import com.ralbenor.hdold.activity.OrderPayActivity;
import com.ralbenor.hdold.activity.SHFWActivity;
import com.ralbenor.hdold.activity.SelAddressActivity;
import com.ralbenor.hdold.activity.ShopDetailActivity;
import com.ralbenor.hdold.activity.ShowImageActivity;
import com.ralbenor.hdold.activity.WebviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Banners, favourites, picture preview, product detail and buying, from the home tab. */
public class ShopTest extends StandIn {

	/**
	 * Product whose row most tests use; detail and pay checks treat it as id 101.
	 */
	private static final String S1 = "星辰 S1 智能手机";

	@Test
	public void bannerTapOpensItsPage() {
		Activity home = home();
		waitFor(() -> home.findViewById(R.id.vp) != null);
		ViewPager vp = home.findViewById(R.id.vp);
		assertEquals(3, vp.getAdapter().getCount());
		assertEquals(3, ((ViewGroup) home.findViewById(R.id.ll_dots)).getChildCount());
		// The shown banner is the pager child whose left edge equals page times the pager width.
		// With a width of 1080 and page 2, that is the child at 2160.
		int page = vp.getCurrentItem();
		ImageView banner = null;
		for (int i = 0; i < vp.getChildCount(); i++) {
			if (vp.getChildAt(i).getLeft() == page * vp.getWidth()) {
				banner = (ImageView) vp.getChildAt(i);
			}
		}
		// Copying into shown gives the lambda an effectively final variable. If no child matched,
		// shown stays null.
		ImageView shown = banner;
		waitFor(() -> shown.getDrawable() != null);
		pause();
		shown.performClick();

		WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, started(WebviewActivity.class)).setup().get();
		// Banner titles follow page order, and the detail URL uses the one-based id page + 1, so
		// page 0 loads id=1.
		assertEquals(new String[] { "新品首发", "以旧换新", "售后无忧" }[page], text(web, R.id.tv_title));
		assertEquals("http://api.shop.example/api/banner/detail?id=" + (page + 1),
				shadowOf(web.<WebView>findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void heartNeedsLoginThenAddsAndRemovesTheFavourite() {
		ImageView heart = row(home()).findViewById(R.id.iv_collect);
		heart.performClick();
		started(LoginsActivity.class);

		logIn();
		heart.performClick();
		// The drawable's resource id tells the two heart states apart: collect_y after adding and
		// collect_n after removing.
		waitFor(() -> shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.collect_y);
		assertTrue(Ui.texts(favourites()).contains(S1));

		heart.performClick();
		waitFor(() -> shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.collect_n);
		assertFalse(Ui.texts(favourites()).contains(S1));
	}

	@Test
	public void pictureTapOpensThePreviewAtThatPicture() {
		ViewGroup pictures = row(home()).findViewById(R.id.lin_img);
		assertEquals(3, pictures.getChildCount());
		pictures.getChildAt(1).findViewById(R.id.iv_image).performClick();

		ShowImageActivity preview = Robolectric.buildActivity(ShowImageActivity.class, started(ShowImageActivity.class)).setup().get();
		// The second picture, index 1, opens the pager at item 1, and the counter shows it
		// one-based as 2/3.
		assertEquals(1, preview.<ViewPager>findViewById(R.id.pager).getCurrentItem());
		assertEquals("2/3", text(preview, R.id.tv_image_current_index));
	}

	@Test
	public void buyAsksForLoginThenAnAddressThenPlacesTheOrder() {
		View row = row(home());
		pause();
		Ui.tap((View) row.getParent(), row);
		// The test waits until the application has recorded a started activity before taking it.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		ShopDetailActivity detail = Robolectric.buildActivity(ShopDetailActivity.class, started(ShopDetailActivity.class)).setup().get();
		waitFor(() -> text(detail, R.id.tv_name).equals(S1));
		assertEquals("￥899.00", text(detail, R.id.product_price));
		assertEquals("5.5英寸大屏，支持移动联通电信三网4G", text(detail, R.id.tv_content));

		detail.buy(null);
		started(LoginsActivity.class);
		logIn();
		pause();
		// Once logged in, buying asks for an address by starting SelAddressActivity.
		detail.buy(null);
		Intent ask = started(SelAddressActivity.class);
		SelAddressActivity choose = Robolectric.buildActivity(SelAddressActivity.class, ask).setup().get();
		ListView addresses = choose.findViewById(R.id.lv_address);
		waitFor(() -> Ui.row(addresses, "李四 13900139000") != null);
		View li = Ui.row(addresses, "李四 13900139000");
		addresses.performItemClick(li, addresses.getPositionForView(li), 0);
		assertTrue(choose.isFinishing());
		// The chooser's result code and intent are handed back to the detail screen under the
		// original request intent, and the detail screen then starts the pay screen.
		shadowOf(detail).receiveResult(ask, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());

		Intent pay = started(OrderPayActivity.class);
		// The chosen row's address id is 2, the product id is 101 and the type_id is 1.
		assertEquals("2", pay.getStringExtra("address_id"));
		assertEquals("101", pay.getStringExtra("id"));
		assertEquals("1", pay.getStringExtra("type_id"));
	}

	@Test
	public void favouriteRemovedInTheListDropsItsRow() {
		logIn();
		ListView rows = (ListView) favourites();
		rows.getChildAt(0).findViewById(R.id.iv_collect).performClick();
		// Removing the only favourite drops its row from the open list.
		waitFor(() -> rows.getChildCount() == 0);

		// A fresh favourites screen with none left shows the empty toast, so it is built here
		// instead of through favourites, which waits for a row.
		Robolectric.buildActivity(CollectActivity.class).setup();
		waitFor(() -> "您还没有收藏商品哦".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("https", server.scheme("account/favorite/del"));
		assertEquals("https", server.scheme("account/favorite/list"));
	}

	@Test
	public void aFavouriteOfAProductNoLongerSoldIsLeftOut() throws Exception {
		logIn();
		// Adds id 999, named by this test as a product no longer sold, to the user's favourites on
		// the server. The list must still show only the one product that is on sale.
		server.user("mobile", "13800138000").getJSONArray("favorites").put("999");
		ListView rows = (ListView) favourites();
		assertEquals(1, rows.getAdapter().getCount());
		assertTrue(Ui.texts(rows).contains("星辰 S2 智能手机"));
	}

	@Test
	public void detailLinksToTheInformationPages() {
		ShopDetailActivity detail = Robolectric.buildActivity(ShopDetailActivity.class,
				new Intent().putExtra("id", "101").putExtra("title", S1)).setup().get();
		detail.faq(null);
		FaqActivity faq = Robolectric.buildActivity(FaqActivity.class, started(FaqActivity.class)).setup().get();
		assertTrue(Ui.texts(faq.getWindow().getDecorView()).contains("常见问题"));
		detail.service(null);
		SHFWActivity shfw = Robolectric.buildActivity(SHFWActivity.class, started(SHFWActivity.class)).setup().get();
		assertTrue(Ui.texts(shfw.getWindow().getDecorView()).contains("售后服务"));
	}

	/** The S1 phone's row on the home tab of a freshly started app, once the list shows it. */
	private static View row(Activity main) {
		ListView rows = main.findViewById(android.R.id.list);
		// The row is looked up again after the wait, so the view returned is the one present at
		// that moment.
		waitFor(() -> Ui.row(rows, S1) != null);
		return Ui.row(rows, S1);
	}

	private static Activity home() {
		return Robolectric.buildActivity(MainActivity.class).setup().get().getLocalActivityManager().getCurrentActivity();
	}

	/** The list of a freshly opened favourites screen, once it shows rows. */
	private static View favourites() {
		// Each call builds a new screen and returns only once a row is laid out.
		ListView rows = Robolectric.buildActivity(CollectActivity.class).setup().get().findViewById(R.id.lv_collect);
		waitFor(() -> rows.getChildCount() > 0);
		return rows;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
