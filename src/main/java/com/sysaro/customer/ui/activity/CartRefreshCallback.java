/*
 * Calls MainActivity.refreshCart on success so the cart badge is reloaded; on failure it does
 * nothing.
 */
package com.sysaro.customer.ui.activity;

import com.sysaro.customer.network.Callback;

public class CartRefreshCallback implements Callback{
    public final MainActivity activity;
    public CartRefreshCallback(MainActivity mainActivity) {
        activity=mainActivity;
    }
    @Override
    public void onSuccess() {
        MainActivity.refreshCart(activity);
    }

    @Override
    public void onFailed() {
    }

}
