// Stand-in for MobPush's com.mob.pushsdk.MobPushCustomMessage (not served): a message pushed to
// the app without a notification. No channel here delivers one and the app reads none of it.
package com.mob.pushsdk;

public class MobPushCustomMessage {
}
