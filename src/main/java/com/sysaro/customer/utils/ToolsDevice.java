/*
 * Static lookups of device and app facts, each read fresh from the given Context, its resources
 * and system services, or the JVM's default time zone. Nothing is cached and the methods share no
 * state, so they can be called in any order.
 */
package com.sysaro.customer.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.ut.device.UTDevice;

import java.util.TimeZone;

/**
 * Device facts sent with every request. Every String getter answers non-null.
 */
public class ToolsDevice {

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The device's UTDID, made once and kept.
     */
    public static String getDeviceCode(Context context) {
        return UTDevice.getUtdid(context);
    }

    /**
     * The language of the app's current locale, e.g. "zh".
     */
    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * The default time zone's id, e.g. "Asia/Shanghai".
     */
    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * "wifi", "mobile" or "other" for the connected network; "none" offline.
     */
    public static String getNetType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // The manager can be null, and a network that exists but is not yet connected also counts
        // as "none".
        if (info == null || !info.isConnected()) return "none";
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            // Any other connected type, such as ethernet, falls to "other".
            default:
                return "other";
        }
    }

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5
        // + 0.5 = 28.0, so 28 rather than 27.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
