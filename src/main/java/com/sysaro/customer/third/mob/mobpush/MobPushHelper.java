/*
 * Holds one shared push receiver that asks MobPush for the device registration id, saves it in
 * shared preferences, and adds itself as a receiver. Every receiver callback is empty, so incoming
 * messages and alias or tag results are ignored.
 */
package com.sysaro.customer.third.mob.mobpush;

import android.content.Context;

import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushCustomMessage;
import com.mob.pushsdk.MobPushNotifyMessage;
import com.mob.pushsdk.MobPushReceiver;

import xh.basic.tool.UtilFile;

public class MobPushHelper implements MobPushReceiver {
    public static volatile MobPushHelper sInstance;
    public static final Object lock = new Object();

    /**
     * Creates the single instance on the first call. sInstance is volatile, so other threads see
     * the instance fully built.
     */
    public static synchronized MobPushHelper getInstance() {
        if (sInstance == null) {
            synchronized (lock) {
                if (sInstance == null) {
                    sInstance = new MobPushHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * The registration id arrives asynchronously and is saved under the
     * "sharepreference_mob_config" store with the "key_mob_push_registration_id" key. The receiver
     * is added right after the request, without waiting for the id.
     */
    public void registerPush(Context context) {
        MobPush.getRegistrationId(id -> {
            UtilFile.saveShared(context, "sharepreference_mob_config", "key_mob_push_registration_id", id);
        });
        MobPush.addPushReceiver(this);
    }


    @Override
    public void onCustomMessageReceive(Context context, MobPushCustomMessage customMessage) {

    }

    @Override
    public void onNotifyMessageOpenedReceive(Context context, MobPushNotifyMessage notifyMessage) {

    }

    @Override
    public void onNotifyMessageReceive(Context context, MobPushNotifyMessage notifyMessage) {

    }


    @Override
    public void onAliasCallback(Context context, String alias, int eventType, int responseCode) {

    }

    @Override
    public void onTagsCallback(Context context, String[] tags, int eventType, int responseCode) {

    }

}
