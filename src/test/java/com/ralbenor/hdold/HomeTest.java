package com.ralbenor.hdold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ralbenor.hdold.activity.MainActivity;
import com.ralbenor.hdold.view.HdoldPullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends StandIn {

	@Test
	public void pullUpPagesUntilTheEndFooter() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		HdoldPullToRefreshListView list = main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.lv_data);
		ListView rows = list.getRefreshableView();
		waitFor(() -> products(rows) == 4);
		assertTrue(Ui.texts(rows).contains("星辰 S1 智能手机"));

		pullUp(list);
		waitFor(() -> products(rows) == 6);

		int footers = rows.getFooterViewsCount();
		pullUp(list);
		waitFor(() -> rows.getFooterViewsCount() == footers + 1);
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());
	}

	/** Scrolls to the end of the list, then drags a finger up from its bottom. */
	private static void pullUp(HdoldPullToRefreshListView list) {
		ListView rows = list.getRefreshableView();
		while (rows.getLastVisiblePosition() < rows.getCount() - 1) {
			rows.scrollListBy(rows.getHeight() / 2);
		}
		Ui.drag(list, list.getHeight() - 10, 10);
	}

	private static int products(ListView rows) {
		return ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount();
	}
}
