// Stand-in for MobPush's com.mob.pushsdk.MobPush (not served): keeps the device's registration id in
// the SDK's preferences (so it holds across app starts) and answers who asks for it, and keeps the
// app's receivers. The id is the SDK's own, made when first asked for, until a vendor push channel
// reports one, which replaces it.
package com.mob.pushsdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.mob.MobSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MobPush {
    private static final List<MobPushReceiver> receivers = new ArrayList<>();

    public static synchronized void getRegistrationId(MobPushCallback<String> callback) {
        String registrationId = prefs().getString("registration_id", null);
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString().replace("-", "");
            prefs().edit().putString("registration_id", registrationId).apply();
        }
        callback.onCallback(registrationId);
    }

    public static synchronized void addPushReceiver(MobPushReceiver receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    /** A channel registered the device (called by events.PushEventReporter). */
    public static synchronized void onRegistrationId(String id) {
        prefs().edit().putString("registration_id", id).apply();
    }

    public static synchronized List<MobPushReceiver> getReceivers() {
        return new ArrayList<>(receivers);
    }

    private static SharedPreferences prefs() {
        return MobSDK.getContext().getSharedPreferences("mobpush", Context.MODE_PRIVATE);
    }
}
