/*
 * Empty Callback implementation whose success and failure handlers do nothing.
 */
package com.sysaro.customer.network;

public class SimpleCallback implements Callback {
    @Override
    public void onSuccess() {

    }

    @Override
    public void onFailed() {

    }
}
