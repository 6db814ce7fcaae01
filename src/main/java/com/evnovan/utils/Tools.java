/*
 * Checks whether a package is installed by asking PackageManager for its info, reading
 * NameNotFoundException as absent.
 */
package com.evnovan.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class Tools {

    /**
     * 应用是否已安装; an empty package name counts as not installed.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Flags 0 ask for the basic package info only.
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
