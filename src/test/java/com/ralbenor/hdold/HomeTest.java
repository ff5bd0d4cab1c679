/*
 * Drives the home tab's pull-to-refresh list inside MainActivity under Robolectric. Pulling up
 * loads further pages until the list adds an end footer and goes back to pulling from the start
 * only. A failed pull still ends its refresh, and once the server is back the failed page is
 * requested again. Each test reaches the list through the activity that MainActivity's local
 * activity manager reports as current, because the tab hosts its screen as a child activity.
 */
package com.ralbenor.hdold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ralbenor.hdold.activity.MainActivity;
import com.ralbenor.hdold.view.HdoldPullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class HomeTest extends StandIn {

	@Test
	public void pullUpPagesUntilTheEndFooter() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The list sits in the embedded tab activity's view tree, not in MainActivity's own, so
		// the lookup goes through getCurrentActivity.
		HdoldPullToRefreshListView list = main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.lv_data);
		ListView rows = list.getRefreshableView();
		waitFor(() -> Ui.rows(rows) == 4);
		assertTrue(Ui.texts(rows).contains("星辰 S1 智能手机"));

		Ui.pullUp(list);
		waitFor(() -> Ui.rows(rows) == 6);

		// The footer count is taken before the last pull, so the end footer shows up as exactly
		// one more, whatever footers the list already had.
		int footers = rows.getFooterViewsCount();
		Ui.pullUp(list);
		waitFor(() -> rows.getFooterViewsCount() == footers + 1);
		// Once the end is reached, the list allows only a pull from the start.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());
		// A tap on the end footer opens nothing.
		rows.performItemClick(null, rows.getCount() - 1, 0);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void failedPullsEndAndTheFailedPageComesNext() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		HdoldPullToRefreshListView list = main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.lv_data);
		ListView rows = list.getRefreshableView();
		waitFor(() -> Ui.rows(rows) == 4);
		pullDownFailing(list, "星辰 S1 智能手机");

		// The restarted server is stored back into server, so the later stop acts on this
		// instance.
		server = start();
		Ui.pullDown(list);
		waitFor(() -> Ui.rows(rows) == 4);
		// With the server down, this pull up fails, and waiting for isRefreshing to turn false
		// proves that the failed pull still ends its refresh.
		server.stop();
		Ui.pullUp(list);
		waitFor(() -> !list.isRefreshing());
		server = start();
		// After the restart, the page that failed is loaded again, so the list goes from 4 to 6
		// rows instead of skipping a page.
		Ui.pullUp(list);
		waitFor(() -> Ui.rows(rows) == 6);
	}
}
