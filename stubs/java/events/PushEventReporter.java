// Stand-in for MobPush's events.PushEventReporter (not served): where a push channel reports its
// results to MobPush. Type 2 carries the registration id, 4 the response code of an alias request
// and 5 that of a tag request.
package events;

import android.content.Context;

import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushReceiver;

public class PushEventReporter {
    public static final int TYPE_REGISTRATION_ID = 2;
    public static final int TYPE_ALIAS = 4;
    public static final int TYPE_TAGS = 5;

    public static void report(Context context, int type, Object value) {
        switch (type) {
            case TYPE_REGISTRATION_ID:
                MobPush.onRegistrationId((String) value);
                break;
            case TYPE_ALIAS:
                for (MobPushReceiver receiver : MobPush.getReceivers()) {
                    receiver.onAliasCallback(context, null, type, (Integer) value);
                }
                break;
            case TYPE_TAGS:
                for (MobPushReceiver receiver : MobPush.getReceivers()) {
                    receiver.onTagsCallback(context, null, type, (Integer) value);
                }
                break;
        }
    }
}
