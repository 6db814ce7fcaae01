/*
 * Fetches the online config with an empty parameter string, and on success stores the raw answer
 * text. Success and failure both end by reading the store again through kept(), so the callback
 * always sees what is on disk: new data, the older copy, or an empty map. getConfig parses the
 * store again on every call; there is no cache in memory.
 */
package com.sysaro.customer.helper;

import android.content.Context;
import android.support.annotation.StringDef;

import com.sysaro.customer.API;
import com.sysaro.customer.App;
import com.sysaro.customer.network.InternetCallback;
import com.sysaro.customer.network.ReqEncyptInternet;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import xh.basic.tool.UtilFile;
import xh.basic.tool.UtilString;

/**
 * The online config (update, diversion, goodComment, shopList, homeTopAct, interceptRule, AndJs,
 * autoTabbar; each value is text, JSON for the structured ones). The last fetched copy is kept
 * in the "onlineConfig" store, so it serves the next start before a fetch.
 */
public class OnlineConfig {

    /**
     * The pages whose rules "interceptRule" holds.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({"home", "classify", "common"})
    public @interface RuleKey {
    }

    public interface ConfigCallback {
        /**
         * The map is a new copy on each call, so changing it does not touch the store.
         */
        void onConfig(ConcurrentMap<String, String> config);
    }

    /**
     * Fetches the config and keeps it; the callback gets it on the main thread. When the fetch
     * fails, it gets the copy kept from before (empty when there is none).
     */
    public static void fetchOnlineConfig(Context context, ConfigCallback callback) {
        // The application context is held by the pending callback so that no Activity is kept
        // alive until the answer arrives.
        Context app = context.getApplicationContext();
        ReqEncyptInternet.in().doPost(API.onlineConfigUrl, "", new InternetCallback() {
            @Override
            public void loaded(int flag, String url, Object obj) {
                if (flag >= 50) {
                    // Only a successful answer replaces the stored copy.
                    UtilFile.saveShared(app, "onlineConfig", "config", String.valueOf(obj));
                }
                // Called for both outcomes.
                callback.onConfig(kept(app));
            }
        });
    }

    /**
     * The value of key in the kept config; "" when absent.
     */
    public static String getConfig(String key) {
        String value = kept(App.instance).get(key);
        return value == null ? "" : value;
    }

    private static ConcurrentMap<String, String> kept(Context context) {
        List<Map<String, String>> list = UtilString.getListMapByJson(UtilFile.loadShared(context, "onlineConfig", "config"));
        // Only the first parsed map is used; an empty store gives an empty map, so every getConfig
        // lookup returns "".
        return list.isEmpty() ? new ConcurrentHashMap<>() : new ConcurrentHashMap<>(list.get(0));
    }
}
