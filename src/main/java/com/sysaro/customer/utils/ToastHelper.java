/*
 * Shows short toasts from any thread.
 */
package com.sysaro.customer.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastHelper {

    /**
     * Shows a short toast on the main thread; callers may be on any thread.
     */
    public static void show(Context context, String msg) {
        // The application context keeps a pending toast from holding on to an activity.
        Context app = context.getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
        } else {
            // A toast needs a thread with a looper, so other threads post it to the main one.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(app, msg, Toast.LENGTH_SHORT).show());
        }
    }
}
