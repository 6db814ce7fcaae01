/*
 * Keeps the Youzan SDK login in step with the app account and serves a few WebView helpers. Access
 * info (access token, cookie key and cookie value) comes either as a map from the caller or from a
 * POST to the token endpoint. It is cached in the static accessToken field and in the "YZ" shared
 * preferences, passed to YouzanSDK.sync, and then posted to observers as "syncToken". initCookies
 * separately restores a stored cookie string into the WebView cookie store. shouldInterceptUrl
 * checks remotely configured rules to decide whether a URL load is stopped.
 */
package com.sysaro.customer.helper;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieSyncManager;

import com.sysaro.customer.API;
import com.sysaro.customer.App;
import com.sysaro.customer.network.Callback;
import com.sysaro.customer.network.InternetCallback;
import com.sysaro.customer.network.ReqEncyptInternet;
import com.sysaro.customer.utils.Tools;
import com.sysaro.observer.ObserverManager;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;
import com.evnovan.utils.StringManager;
import com.youzan.androidsdk.YouzanSDK;
import com.youzan.androidsdk.YouzanToken;

import java.util.List;
import java.util.Map;

import xh.basic.tool.UtilFile;
import xh.basic.tool.UtilString;

public class YouzanHelper {

    public static String accessToken;

    /**
     * Returns the cached token when it is non-empty. Otherwise it reads access_token from the "YZ"
     * preferences without filling the cache, and a null context gives "".
     */
    public static String loadAccessToken(Context context) {
        if (TextUtils.isEmpty(accessToken)) {
            if (context == null) return "";

            return (String) UtilFile.loadShared(context, "YZ", "access_token");
        }
        return accessToken;
    }

    public static void onUrlChanged(String url) {
    }

    public static void onPageMessage(String msg) {
    }

    /**
     * An empty or null stored string returns early and leaves current cookies alone. Otherwise
     * every cookie is removed first, then each "; "-separated pair is set on .youzan.com, so "a=1;
     * b=2" gives two setCookie calls.
     */
    public static void initCookies(Context context) {
        String ykCookie = (String) UtilFile.loadShared(context, "youzan", ".youzan.com");
        if (TextUtils.isEmpty(ykCookie)) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeAllCookie();

        String[] ykArray = ykCookie.split("; ");
        for (String item : ykArray) {
            cookieManager.setCookie(".youzan.com", item);
        }
        Log.e("YZ", "initYZCookie: " + ykArray.length + " cookies set");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.createInstance(context);
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Null or empty info falls back to a server fetch with no listener. Otherwise the info is
     * saved before the SDK sync, so loadAccessToken already sees the new token.
     */
    public static void syncLogin(@NonNull Context context, @NonNull Map<String, String> yzInfo) {
        if (yzInfo == null || yzInfo.isEmpty()) {
            fetchYouzanInfo(null);
            return;
        }

        saveAccessInfo(context, yzInfo);
        syncYouzanToken(context, yzInfo.get("access_token"),
                yzInfo.get("cookie_key"), yzInfo.get("cookie_value"));
    }

    /**
     * A null map is ignored. The whole map is written to "YZ", so its access_token key is what
     * loadAccessToken reads back later.
     */
    public static void saveAccessInfo(Context context, Map<String, String> yzInfo) {
        if (yzInfo != null) {
            accessToken = yzInfo.get("access_token");

            UtilFile.saveShared(context, "YZ", yzInfo);
        }
    }

    /**
     * Returns at once on a null context. After syncing, it stores the time in milliseconds as text
     * under token_update_time and posts the token as "syncToken".
     */
    public static void syncYouzanToken(@NonNull Context context, @NonNull String accessToken,
                                       @NonNull String ykCookieKey, @NonNull String ykCookieValue) {
        if (context == null) return;

        YouzanToken youzanToken = new YouzanToken();
        youzanToken.setAccessToken(accessToken);
        youzanToken.setCookieKey(ykCookieKey);
        youzanToken.setCookieValue(ykCookieValue);
        YouzanSDK.sync(context, youzanToken);

        long loginTime = System.currentTimeMillis();
        UtilFile.saveShared(App.instance, "YZ", "token_update_time", String.valueOf(loginTime));

        ObserverManager.post("syncToken", null, youzanToken);
    }

    /**
     * Sends an empty body. On success the response is unwrapped twice, to its map and then to the
     * yzInfo entry, and saved and synced before onSuccess. A null listener is allowed.
     */
    public static void fetchYouzanInfo(Callback listener) {
        ReqEncyptInternet.in().doPost(API.youzanTokenUrl, "", new InternetCallback(){
            @Override
            public void loaded(int flag, String url, Object object) {
                // a flag of 50 or more is treated as success
                if (flag >= 50) {
                    Map<String, String> info = parseFirstMap(object);
                    Map<String, String> yzInfo = parseFirstMap(info.get("yzInfo"));
                    saveAccessInfo(App.instance, yzInfo);
                    syncYouzanToken(App.instance, yzInfo.get("access_token"), yzInfo.get("cookie_key"), yzInfo.get("cookie_value"));
                    if (listener != null) listener.onSuccess();
                }
                else {
                    if (listener != null) listener.onFailed();
                }
            }
        });
    }

    public static void setAccessToken(String accessToken) {
        YouzanHelper.accessToken = accessToken;
    }

    /**
     * Rules for key come from the "interceptRule" config as a list of {intercept, action} maps.
     * The first rule whose intercept text occurs in url decides, unless its action is unknown, in
     * which case later rules are tried. For example, {intercept:"/cart", action:"2"} with
     * ".../cart?id=1" posts homeNavSelect 2 and returns true.
     */
    public static boolean shouldInterceptUrl(WebView webView,String url, @OnlineConfig.RuleKey String key) {
        if (webView == null || TextUtils.isEmpty(url)) return false;
        boolean isIntercepted = false;

        String jsonInterceptRule = OnlineConfig.getConfig("interceptRule");
        Map<String, String> mapInterceptRule = StringManager.parseMap(jsonInterceptRule);
        List<Map<String, String>> listRules = UtilString.getListMapByJson(mapInterceptRule.get(key));
        for (int i = 0; i < listRules.size(); i++) {
            Map<String, String> item = listRules.get(i);
            if (item == null) continue;

            String intercept = item.get("intercept");
            String action = item.get("action");
            if (intercept != null && url.contains(intercept)) {
                // A matching rule with a null or empty action ends the scan with false.
                if (action == null || action.length() == 0) {
                    break;
                }

                // "-1" only intercepts, "0" to "3" also select a home tab
                switch (action) {
                    case "-1":
                        isIntercepted = true;
                        break;
                    case "0":
                    case "1":
                    case "2":
                    case "3":
                        int index = Tools.parseInt(action, 0);
                        ObserverManager.post("homeNavSelect", null, index);
                        isIntercepted = true;
                        break;
                }
                if (isIntercepted) break;
            }
        }
        return isIntercepted;
    }
}
