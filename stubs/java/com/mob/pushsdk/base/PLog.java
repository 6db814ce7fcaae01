// Stand-in for MobPush's com.mob.pushsdk.base.PLog (not served): debug log of the push SDK.
package com.mob.pushsdk.base;

import android.util.Log;

public class PLog {
    public static final String TAG = "MobPush";
    private static final PLog INSTANCE = new PLog();

    public static PLog getInstance() {
        return INSTANCE;
    }

    public void d(String message) {
        Log.d(TAG, message);
    }

    public void d(Throwable t) {
        Log.d(TAG, String.valueOf(t.getMessage()), t);
    }
}
