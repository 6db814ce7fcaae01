// Stand-in for MobPush's com.mob.pushsdk.MobPushReceiver (not served): what MobPush tells the app.
package com.mob.pushsdk;

import android.content.Context;

public interface MobPushReceiver {
    void onCustomMessageReceive(Context context, MobPushCustomMessage message);

    void onNotifyMessageOpenedReceive(Context context, MobPushNotifyMessage message);

    void onNotifyMessageReceive(Context context, MobPushNotifyMessage message);

    /**
     * A channel answered an alias request. Channels report only their response code (0 = done),
     * so alias is null; eventType is the channel event (PushEventReporter.TYPE_ALIAS).
     */
    void onAliasCallback(Context context, String alias, int eventType, int responseCode);

    /** Like onAliasCallback, for tags (PushEventReporter.TYPE_TAGS). */
    void onTagsCallback(Context context, String[] tags, int eventType, int responseCode);
}
