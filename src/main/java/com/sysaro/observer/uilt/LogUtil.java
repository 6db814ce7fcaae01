/*
 * Thin wrappers over Android's Log that check the static RxBus.debug flag on every call, so
 * switching it takes effect at once.
 */
package com.sysaro.observer.uilt;

import android.util.Log;

import com.sysaro.observer.RxBus;

/**
 * The bus's log, under the tag "RxBus", written only while {@link RxBus#debug} is on.
 */
public class LogUtil {
    public static final String TAG = "RxBus";

    public static void error(String msg) {
        if (RxBus.debug) {
            Log.e(TAG, msg);
        }
    }

    public static void debug(String msg) {
        if (RxBus.debug) {
            Log.d(TAG, msg);
        }
    }
}
