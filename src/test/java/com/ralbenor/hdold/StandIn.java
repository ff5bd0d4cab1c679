package com.ralbenor.hdold;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.ralbenor.hdold.utils.HttpUtil;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;

import shopapi.ShopServer;

/**
 * Starts the shop API stand-in on a free local port and sends the app's http and https requests and
 * its picture downloads to it, with the app's URLs unchanged.
 */
public class StandIn {

	/**
	 * The client's requests of this test. android-async-http 1.4.4 holds a response handler only
	 * weakly once its request has run, so a garbage collection while a test sleeps between looper
	 * runs would drop the callback; each request, which holds its handler, is kept here.
	 */
	private static final List<Runnable> REQUESTS = new ArrayList<Runnable>();

	public static ShopServer start() throws Exception {
		ShopServer server = new ShopServer(Paths.get("stubs/shopapi"));
		AsyncHttpClient client = HttpUtil.getClient();
		synchronized (REQUESTS) {
			REQUESTS.clear();
		}
		client.setThreadPool(new ThreadPoolExecutor(0, Integer.MAX_VALUE, 1, TimeUnit.SECONDS, new SynchronousQueue<Runnable>()) {
			@Override
			public Future<?> submit(Runnable request) {
				synchronized (REQUESTS) {
					REQUESTS.add(request);
				}
				return super.submit(request);
			}
		});
		client.setProxy("127.0.0.1", server.port());
		client.getHttpClient().getConnectionManager().getSchemeRegistry()
				.register(new Scheme("https", PlainSocketFactory.getSocketFactory(), 443));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return server;
	}

	/** Runs the main looper, its clock going on, until the condition holds; fails after ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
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
}
