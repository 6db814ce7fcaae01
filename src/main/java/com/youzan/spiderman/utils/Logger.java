/*
 * Logs a Throwable at error level; String.valueOf turns a null message into the text "null".
 */
package com.youzan.spiderman.utils;

import android.util.Log;

public class Logger {

    public static void e(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t.getMessage()), t);
    }
}
