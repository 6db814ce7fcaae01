// Stand-in for MobPush's com.mob.pushsdk.MobPushNotifyMessage (not served): a pushed
// notification. No channel here delivers one and the app reads none of it.
package com.mob.pushsdk;

public class MobPushNotifyMessage {
}
