// Stand-in for the OPPO push client com.coloros.mcssdk.PushManager (not served; on OPPO phones it
// talks to the system push service). Here the device side is local: a registration id is made
// once per app and kept, and every request is answered on the main thread through the
// PushCallback given at register. Before a register nothing answers.
package com.coloros.mcssdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.coloros.mcssdk.callback.PushCallback;
import com.coloros.mcssdk.mode.SubscribeResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class PushManager {
    /** Response code of a register without app key or secret. */
    public static final int ERROR_INVALID_APP = -1;
    /** Push status answered after resumePush / pausePush. */
    public static final int STATUS_RUNNING = 0;
    public static final int STATUS_PAUSED = 1;

    private static PushManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PushCallback callback;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void register(Context context, String appKey, String appSecret, PushCallback callback) {
        this.callback = callback;
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            answer(c -> c.onRegister(ERROR_INVALID_APP, null));
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("mcssdk", Context.MODE_PRIVATE);
        String id = prefs.getString("register_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("register_id", id).apply();
        }
        String registerId = id;
        answer(c -> c.onRegister(0, registerId));
    }

    public void setAliases(List<String> aliases) {
        List<SubscribeResult> results = results(aliases);
        answer(c -> c.onSetAliases(0, results));
    }

    public void unsetAlias(String alias) {
        List<SubscribeResult> results = results(Collections.singletonList(alias));
        answer(c -> c.onUnsetAliases(0, results));
    }

    public void setTags(List<String> tags) {
        List<SubscribeResult> results = results(tags);
        answer(c -> c.onSetTags(0, results));
    }

    public void unsetTags(List<String> tags) {
        List<SubscribeResult> results = results(tags);
        answer(c -> c.onUnsetTags(0, results));
    }

    public void pausePush() {
        answer(c -> c.onGetPushStatus(0, STATUS_PAUSED));
    }

    public void resumePush() {
        answer(c -> c.onGetPushStatus(0, STATUS_RUNNING));
    }

    private interface Answer {
        void to(PushCallback callback);
    }

    private void answer(Answer answer) {
        PushCallback target = callback;
        if (target != null) {
            handler.post(() -> answer.to(target));
        }
    }

    private static List<SubscribeResult> results(List<String> values) {
        List<SubscribeResult> results = new ArrayList<>();
        for (String value : values) {
            results.add(new SubscribeResult(value));
        }
        return results;
    }
}
