/*
 * Keeps the request headers shared by every callback in one static sorted map, plus a flag that
 * makes the subclass reread the stored location on each request.
 */
package com.sysaro.customer.network;

import android.text.TextUtils;

import com.sysaro.customer.App;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import xh.basic.internet.InterCallback;
import xh.basic.tool.UtilFile;

public class BaseInternetCallBack extends InterCallback {
	public static Map<String, String> commonHeaders = new ConcurrentSkipListMap<String, String>();

	public static boolean isRefreshing = false;

	public static void loadGeo() {
		// Copies the location saved in shared preferences into the geo header; this runs when the
		// headers are first built and on every request while isRefreshing is set.
		String geo = UtilFile.loadShared(App.instance, "location", "location").toString();
		commonHeaders.put("geo", TextUtils.isEmpty(geo) ? "" : geo);
	}

	@Override
	public void loaded(int enumResult, String url, Object obj) {
	}

}
