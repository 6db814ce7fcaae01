// Stand-in for MobPush's com.mob.pushsdk.core.PushConfig (not served). Push is enabled while the
// app may show notifications: with them switched off there is nothing to register a channel for.
package com.mob.pushsdk.core;

import android.support.v4.app.NotificationManagerCompat;

import com.mob.MobSDK;

public class PushConfig {
    private static final PushConfig INSTANCE = new PushConfig();

    public static PushConfig getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return NotificationManagerCompat.from(MobSDK.getContext()).areNotificationsEnabled();
    }
}
