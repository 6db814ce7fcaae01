package com.sysaro.customer.helper;

import com.sysaro.customer.App;
import com.sysaro.customer.interfaces.OnResultCallback;
import com.sysaro.customer.model.User;
import com.sysaro.customer.network.InternetCallback;
import com.sysaro.observer.ObserverManager;

/**
 * The user update's answer: the updated user becomes the current one, userDataUpdate is posted
 * with it and callback, which may be null, gets it.
 */
public class LoginHelper$7 extends InternetCallback {
    private final OnResultCallback<User> callback;

    public LoginHelper$7(OnResultCallback<User> callback) {
        this.callback = callback;
    }

    @Override
    public void loaded(int flag, String url, Object data) {
        User user = flag >= 50 ? LoginHelper.applyLogin(App.instance, data) : null;
        if (user != null) {
            ObserverManager.post("userDataUpdate", null, user);
            if (callback != null) callback.onSuccess(user);
        } else if (callback != null) {
            callback.onFailed();
        }
    }
}
