/*
 * Resolves resources by name at run time through Resources.getIdentifier.
 */
package com.download.tools;

import android.content.Context;

public class Tools {

    /**
     * 按类型和名字在应用包里查资源id，没有时为0
     */
    public static int getResourceId(Context context, String defType, String name) {
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }
}
