package com.sysaro.customer.js;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.sysaro.customer.ui.base.BaseActivity;
import com.sysaro.observer.ObserverManager;

public class CustomerJS {

    /**
     * Name pages use to reach this object from script.
     */
    public static String interfaceName = "Customer";

    /**
     * The activity argument is not kept.
     */
    public CustomerJS(BaseActivity activity) {

    }

    /**
     * H5页面点击评价完成时调用; the page calls it on the bridge thread, the lists reload on the main thread
     */
    @JavascriptInterface
    public void commentOK() {
        new Handler(Looper.getMainLooper()).post(() -> ObserverManager.post("commentOK", null, true));
    }
}
