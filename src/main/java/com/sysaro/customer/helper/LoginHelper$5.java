package com.sysaro.customer.helper;

import com.sysaro.customer.interfaces.OnResultCallback;
import com.sysaro.customer.model.User;

/**
 * The password reset's answer, which logs the user in as a registration does.
 */
public class LoginHelper$5 extends LoginHelper$2 {

    public LoginHelper$5(OnResultCallback<User> callback, String phone) {
        super(callback, phone);
    }
}
