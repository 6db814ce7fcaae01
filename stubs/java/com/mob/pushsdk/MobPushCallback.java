// Stand-in for MobPush's com.mob.pushsdk.MobPushCallback (not served): one asynchronous answer.
package com.mob.pushsdk;

public interface MobPushCallback<T> {
    void onCallback(T result);
}
