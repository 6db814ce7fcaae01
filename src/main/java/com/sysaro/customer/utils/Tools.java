/*
 * Small helpers for lenient integer parsing and for reading the app's versionName.
 */
package com.sysaro.customer.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class Tools {

    /**
     * The number in s, or def when s is null or no whole number.
     */
    public static int parseInt(String s, int def) {
        if (s == null) return def;
        try {
            // The text is trimmed first: " 42 " gives 42, while "4.2" or a number past int's range
            // throws and gives def.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * The app's versionName; "" when it can't be read, never null.
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName is null when the manifest sets none.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
