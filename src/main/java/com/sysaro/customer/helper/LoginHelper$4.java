package com.sysaro.customer.helper;

import com.sysaro.customer.App;
import com.sysaro.customer.interfaces.OnResultCallback;
import com.sysaro.customer.network.InternetCallback;
import com.sysaro.observer.ObserverManager;
import com.tencent.smtt.sdk.CookieManager;

import xh.basic.tool.UtilFile;

/**
 * The logout's answer: the user, the shop token and the shop cookies are forgotten, USER_LOGOUT
 * and syncToken (null: no token) are posted and callback gets true.
 */
public class LoginHelper$4 extends InternetCallback {
    private final OnResultCallback<Boolean> callback;

    public LoginHelper$4(OnResultCallback<Boolean> callback) {
        this.callback = callback;
    }

    @Override
    public void loaded(int flag, String url, Object data) {
        if (flag < 50) {
            callback.onFailed();
            return;
        }
        LoginHelper.clearLogin(App.instance);
        YouzanHelper.setAccessToken(null);
        UtilFile.saveShared(App.instance, "YZ", "access_token", null);
        UtilFile.saveShared(App.instance, "youzan", ".youzan.com", null);
        CookieManager.getInstance().removeAllCookie();
        ObserverManager.post("USER_LOGOUT", null, null);
        ObserverManager.post("syncToken", null, null);
        callback.onSuccess(Boolean.TRUE);
    }
}
