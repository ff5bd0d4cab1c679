/*
 * Hands out one shared AsyncHttpClient, created when the class loads.
 */
package com.ralbenor.hdold.utils;

import com.loopj.android.http.AsyncHttpClient;

public class HttpUtil {

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static AsyncHttpClient getClient() {
		return client;
	}
}
