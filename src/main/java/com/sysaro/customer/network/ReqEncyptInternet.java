/*
 * A lazily created singleton that turns an ordered parameter map into a URL-encoded form string,
 * Base64-encodes it and hands it to the InternetCallback as the header value. The superclass then
 * sends the request with an empty parameter map, so no parameter goes in the body.
 */
package com.sysaro.customer.network;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import xh.basic.internet.InterCallback;
import xh.basic.internet.UtilInternet;

/**
 * The request behind every API call: a POST whose parameters travel only in the header
 * qz-parameter, as Base64 of the form string "k=v&k2=v2" (keys and values URL-encoded), which
 * InternetCallback sends. doPost(url, "k=v&k2=v2", cb) of UtilInternet comes here too.
 */
public class ReqEncyptInternet extends UtilInternet {

    private static ReqEncyptInternet instance;

    /**
     * synchronized, so threads racing on the first call share one instance.
     */
    public static synchronized ReqEncyptInternet in() {
        if (instance == null) {
            instance = new ReqEncyptInternet();
        }
        return instance;
    }

    @Override
    public void doPost(String url, LinkedHashMap<String, String> params, InterCallback callback) {
        // callback must be an InternetCallback, or the cast below throws ClassCastException; a
        // null key or value makes URLEncoder.encode throw.
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // For example {phone: "a b", type: "1"} gives "phone=a+b&type=1"; the separator is
                // added only once the form is non-empty.
                form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this is not expected to run.
            throw new IllegalStateException(e);
        }
        ((InternetCallback) callback).setParameter(Base64.encodeToString(form.toString().getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));
        // An empty map, so the parameters travel only in the header.
        super.doPost(url, new LinkedHashMap<String, String>(), callback);
    }
}
