package com.sysaro.customer;

import android.app.Application;

import com.sysaro.customer.helper.LoginHelper;
import com.sysaro.customer.network.LoadImage;

public class App extends Application {
    public static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LoadImage.appContext = this;
        // the user of the last login, so isLoggedIn() and currentUser hold across restarts
        LoginHelper.restoreLogin(this);
    }
}
