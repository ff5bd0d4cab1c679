package com.ralbenor.hdold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.androidquery.callback.AbstractAjaxCallback;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.ralbenor.hdold.activity.LoginsActivity;
import com.ralbenor.hdold.fragment.FragmentBaseActivity;
import com.ralbenor.hdold.utils.HttpUtil;
import com.ralbenor.hdold.view.HdoldPullToRefreshListView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shopapi.ShopServer;

/**
 * Starts the shop API stand-in on a free local port and sends the app's http and https requests and
 * its picture downloads to it, with the app's URLs unchanged. Tests that reach the network extend
 * it and get a fresh stand-in each.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandIn {

	protected ShopServer server;

	@Before
	public void startStandIn() throws Exception {
		server = start();
		// The app's last tap time is a static that outlives the test: forget it, or a first tap
		// soon after the previous test's last one would count as a double tap.
		Field lastClickTime = FragmentBaseActivity.class.getDeclaredField("lastClickTime");
		lastClickTime.setAccessible(true);
		lastClickTime.setLong(null, 0);
	}

	@After
	public void stopStandIn() {
		server.stop();
	}

	/**
	 * The client's requests of this test. android-async-http 1.4.4 holds a response handler only
	 * weakly once its request has run, so a garbage collection while a test sleeps between looper
	 * runs would drop the callback; each request, which holds its handler, is kept here.
	 */
	private static final List<Runnable> REQUESTS = new ArrayList<Runnable>();
	/**
	 * ANSWERS holds, at the same index, the future of each request in REQUESTS. Both lists are
	 * static and are guarded by the lock on REQUESTS.
	 */
	private static final List<Future<?>> ANSWERS = new ArrayList<Future<?>>();

	/**
	 * The lists are cleared first, so that waitForAnswers waits only on this test's requests and
	 * not on those of an earlier one.
	 */
	public static ShopServer start() throws Exception {
		ShopServer server = new ShopServer(Paths.get("stubs/shopapi"));
		AsyncHttpClient client = HttpUtil.getClient();
		synchronized (REQUESTS) {
			REQUESTS.clear();
			ANSWERS.clear();
		}
		// With no core threads and a SynchronousQueue, each request gets an idle or new thread at
		// once and never waits behind another. Idle threads end after one second.
		client.setThreadPool(new ThreadPoolExecutor(0, Integer.MAX_VALUE, 1, TimeUnit.SECONDS, new SynchronousQueue<Runnable>()) {
			@Override
			public Future<?> submit(Runnable request) {
				synchronized (REQUESTS) {
					REQUESTS.add(request);
					ANSWERS.add(super.submit(request));
					// The pool's own future is returned, so the client's cancel still reaches the
					// request.
					return ANSWERS.get(ANSWERS.size() - 1);
				}
			}
		});
		client.setProxy("127.0.0.1", server.port());
		client.getHttpClient().getConnectionManager().getSchemeRegistry()
				.register(new Scheme("https", PlainSocketFactory.getSocketFactory(), 443));
		// AQuery fetches with its own static client, which it reuses: it gets the stand-in as its proxy.
		Method aqueryClient = AbstractAjaxCallback.class.getDeclaredMethod("getClient");
		aqueryClient.setAccessible(true);
		((HttpClient) aqueryClient.invoke(null)).getParams()
				.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("127.0.0.1", server.port()));
		// HttpURLConnection, which page() uses, reads these properties for http only. They stay
		// set after the test until the next start overwrites the port.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return server;
	}

	/** A user's pause between two taps, longer than the app's double-tap guard, which reads the real clock. */
	public static void pause() {
		// This uses the real clock, not the looper's, because the guard reads the real clock.
		long end = System.currentTimeMillis() + 600;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** Runs the main looper, its clock going on, until the condition holds; fails after ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			// Each turn advances the main looper's clock by 20 ms and runs what is due there. The
			// real sleep below gives the request threads time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("condition not met in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until every request sent so far has been answered and its callbacks have run. */
	public static void waitForAnswers() {
		waitFor(() -> {
			synchronized (REQUESTS) {
				// A done future does not yet mean its callback has run on the main looper.
				return ANSWERS.stream().allMatch(Future::isDone);
			}
		});
		// android-async-http 1.4.4 parses each JSON answer on a thread of its own, which then posts
		// the callback: the callbacks have run once no such thread is seen for a few looper runs.
		int[] quiet = { 0 };
		// The count goes back to 0 whenever a parsing thread is seen, so three quiet turns in a
		// row are needed. It is an array because a lambda cannot assign a local.
		waitFor(() -> (quiet[0] = parsing() ? 0 : quiet[0] + 1) >= 3);
	}

	private static boolean parsing() {
		// This looks at the stacks of every thread in the JVM for a frame of any nested class of
		// JsonHttpResponseHandler.
		return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.anyMatch(frame -> frame.getClassName().startsWith(JsonHttpResponseHandler.class.getName() + "$"));
	}

	/** With the shop out of reach, a pull down on the list clears its shown rows and stops refreshing. */
	protected void pullDownFailing(HdoldPullToRefreshListView list, String shown) {
		// The row must show first, or the check for its absence below would pass at once.
		assertTrue(Ui.row(list.getRefreshableView(), shown) != null);
		server.stop();
		Ui.pullDown(list);
		assertTrue(list.isRefreshing());
		waitFor(() -> !list.isRefreshing() && Ui.row(list.getRefreshableView(), shown) == null);
	}

	/** The page at the URL as a WebView gets it, through the stand-in, which takes https in plain text too. */
	public static String page(String url, String method) throws IOException {
		// The https URL becomes http because the proxy properties cover http only. Any status from
		// 400 up makes getInputStream throw an IOException.
		HttpURLConnection connection = (HttpURLConnection) new URL(url.replaceFirst("^https:", "http:")).openConnection();
		connection.setRequestMethod(method);
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The screen that the app started next, which must be of the given class. */
	public static Intent started(Class<?> screen) {
		// Each call takes the next started intent, so two calls check two successive starts. When
		// nothing was started, the intent is null and the next line throws.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Logs in as the stand-in's demo user on the login screen, as a user does. */
	public static void logIn() {
		logIn("13800138000", "123456");
	}

	public static void logIn(String phone, String password) {
		LoginsActivity login = Robolectric.buildActivity(LoginsActivity.class).setup().get();
		Ui.type(login, R.id.ed_phone, phone);
		Ui.type(login, R.id.ed_pass, password);
		login.login(null);
		// Only a successful login finishes the screen. A refused one fails here after ten seconds.
		waitFor(login::isFinishing);
	}
}
