package com.sysaro.customer.network.upload;

import org.json.JSONObject;

/**
 * Hears the end of an upload (BreakPointControl); override what is needed.
 */
public class SimpleUploadCallBack {

    /**
     * The whole file is stored: path is its address on the server, key the upload's key and
     * response the server's last answer.
     */
    public void onSuccess(String path, String key, JSONObject response) {
    }
}
