package com.sysaro.customer.network;

/**
 * Ignores every result, while the parent still parses the response and calls finish().
 */
public class ReqInternet$1 extends InternetCallback {
    @Override
    public void loaded(int what, String url, Object obj) {
    }
}
