// Stand-in for the Youzan SDK's com.youzan.androidsdk.YouzanSDK (not served). sync puts the
// token's session cookie into the X5 cookie store for the shop's domain, so shop pages load as the
// logged-in user.
package com.youzan.androidsdk;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.smtt.sdk.CookieManager;

public class YouzanSDK {
    public static final String COOKIE_DOMAIN = ".youzan.com";

    public static void sync(Context context, YouzanToken token) {
        if (token == null || TextUtils.isEmpty(token.getCookieKey())) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(COOKIE_DOMAIN, token.getCookieKey() + "=" + token.getCookieValue());
        cookieManager.flush();
    }
}
