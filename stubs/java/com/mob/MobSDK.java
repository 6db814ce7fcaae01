// Stand-in for Mob's com.mob.MobSDK (not served). The SDK needs no init call: its context is the
// running application, asked of the framework.
package com.mob;

import android.content.Context;

public class MobSDK {

    public static Context getContext() {
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return (Context) app;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no running application", e);
        }
    }
}
