/*
 * Static entry points over the RxBus singleton: register subscribes an observer under each given
 * key, post wraps key, sender and data in an Event, and unregister removes the observer from every
 * key. All three hold the same class lock.
 */
package com.sysaro.observer;

import android.text.TextUtils;

public class ObserverManager {
    /**
     * 取消注册通知对象
     */
    public static void unregister(IObserver obj) {
        synchronized (ObserverManager.class) {
            RxBus.getInstance().unregister(obj);
        }
    }

    /**
     * 注册消息
     */
    public static void register(IObserver obj, String... keys) {
        synchronized (ObserverManager.class) {
            // A null key array or null observer registers nothing, and null or empty keys are
            // skipped.
            if (keys == null) {
                return;
            }
            if (obj != null) {
                for (String key : keys) {
                    if (!TextUtils.isEmpty(key)) {
                        RxBus.getInstance().register(key, obj);
                    }
                }
            }
        }
    }

    /**
     * 发送消息
     */
    public static void post(String key, Object sender, Object data) {
        synchronized (ObserverManager.class) {
            RxBus.getInstance().post(new Event(key, sender, data));
        }
    }
}
