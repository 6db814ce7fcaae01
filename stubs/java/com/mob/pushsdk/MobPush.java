// Stand-in for MobPush's com.mob.pushsdk.MobPush (not served): keeps the registration id a push
// channel reported in the SDK's preferences (so it holds across app starts), answers who asks for it
// (at once, or when it arrives), and keeps the app's receivers.
package com.mob.pushsdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.mob.MobSDK;

import java.util.ArrayList;
import java.util.List;

public class MobPush {
    private static final List<MobPushCallback<String>> waiting = new ArrayList<>();
    private static final List<MobPushReceiver> receivers = new ArrayList<>();

    public static synchronized void getRegistrationId(MobPushCallback<String> callback) {
        String registrationId = prefs().getString("registration_id", null);
        if (registrationId != null) {
            callback.onCallback(registrationId);
        } else {
            waiting.add(callback);
        }
    }

    public static synchronized void addPushReceiver(MobPushReceiver receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    /** A channel registered the device (called by events.PushEventReporter). */
    public static synchronized void onRegistrationId(String id) {
        prefs().edit().putString("registration_id", id).apply();
        for (MobPushCallback<String> callback : waiting) {
            callback.onCallback(id);
        }
        waiting.clear();
    }

    public static synchronized List<MobPushReceiver> getReceivers() {
        return new ArrayList<>(receivers);
    }

    private static SharedPreferences prefs() {
        return MobSDK.getContext().getSharedPreferences("mobpush", Context.MODE_PRIVATE);
    }
}
