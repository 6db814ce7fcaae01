// Stand-in for MobPush's com.mob.pushsdk.core.PushLogger (not served): the push SDK's log of
// channel events.
package com.mob.pushsdk.core;

import android.util.Log;

import com.mob.pushsdk.base.PLog;

public class PushLogger {
    private static final PushLogger INSTANCE = new PushLogger();

    public static PushLogger getInstance() {
        return INSTANCE;
    }

    public void info(String message) {
        Log.i(PLog.TAG, message);
    }

    public void error(String message) {
        Log.e(PLog.TAG, message);
    }
}
