package com.sysaro.customer.helper;

import com.sysaro.customer.interfaces.OnResultCallback;
import com.sysaro.customer.network.InternetCallback;

/**
 * The phone check's answer: whether the phone is registered ("registered" is "2").
 */
public class LoginHelper$1 extends InternetCallback {
    private final OnResultCallback<Boolean> callback;

    public LoginHelper$1(OnResultCallback<Boolean> callback) {
        this.callback = callback;
    }

    @Override
    public void loaded(int flag, String url, Object data) {
        if (flag >= 50) {
            callback.onSuccess(Boolean.valueOf("2".equals(parseFirstMap(data).get("registered"))));
        } else {
            callback.onFailed();
        }
    }
}
