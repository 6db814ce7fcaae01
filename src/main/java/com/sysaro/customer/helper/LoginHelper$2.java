package com.sysaro.customer.helper;

import com.sysaro.customer.App;
import com.sysaro.customer.interfaces.OnResultCallback;
import com.sysaro.customer.model.User;
import com.sysaro.customer.network.InternetCallback;
import com.sysaro.observer.ObserverManager;

import xh.basic.tool.UtilFile;

/**
 * An answer that logs the user in (registration, login): the user becomes the current one and is
 * kept, the phone is kept as the last one (the phone screen fills it in), the shop token of
 * "yzInfo" is synced, USER_LOGIN is posted with the user and callback gets it.
 */
public class LoginHelper$2 extends InternetCallback {
    private final OnResultCallback<User> callback;
    private final String phone;

    public LoginHelper$2(OnResultCallback<User> callback, String phone) {
        this.callback = callback;
        this.phone = phone;
    }

    @Override
    public void loaded(int flag, String url, Object data) {
        User user = flag >= 50 ? LoginHelper.applyLogin(App.instance, data) : null;
        if (user == null) {
            callback.onFailed();
            return;
        }
        UtilFile.saveShared(App.instance, "login", "lastPhone", phone);
        YouzanHelper.syncLogin(App.instance, parseFirstMap(parseFirstMap(data).get("yzInfo")));
        ObserverManager.post("USER_LOGIN", null, user);
        callback.onSuccess(user);
    }
}
