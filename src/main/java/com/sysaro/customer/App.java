/*
 * Publishes the Application as a static instance, then restores the saved login and shop cookies
 * and registers push before any screen runs.
 */
package com.sysaro.customer;

import android.app.Application;

import com.sysaro.customer.helper.LoginHelper;
import com.sysaro.customer.helper.YouzanHelper;
import com.sysaro.customer.network.LoadImage;
import com.sysaro.customer.third.mob.mobpush.MobPushHelper;

public class App extends Application {
    public static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first because the helpers reach the application through App.instance.
        instance = this;
        LoadImage.appContext = this;
        // the user of the last login, so isLoggedIn() and currentUser hold across restarts
        LoginHelper.restoreLogin(this);
        // the shop cookies the web pages kept last time
        YouzanHelper.initCookies(this);
        MobPushHelper.getInstance().registerPush(this);
    }
}
