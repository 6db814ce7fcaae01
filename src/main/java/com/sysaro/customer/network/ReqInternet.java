/*
 * Subclasses the library's request helper with one static instance field and passes every request
 * method straight to the parent unchanged; it also supplies a callback that discards results.
 */
package com.sysaro.customer.network;

import android.annotation.SuppressLint;

import java.util.LinkedHashMap;

import xh.basic.internet.InterCallback;
import xh.basic.internet.UtilInternet;

public class ReqInternet extends UtilInternet {

    @SuppressLint("StaticFieldLeak")
    public static ReqInternet instance;


    @Override
    public void doPost(String url, String path, InterCallback callback) {
        super.doPost(url, path, callback);
    }

    @Override
    public void doPost(String Url, LinkedHashMap<String, String> data_params, InterCallback callback) {
        super.doPost(Url, data_params, callback);
    }


    @Override
    public void doGet(String Url, InterCallback callback) {
        super.doGet(Url, callback);
    }

    @Override
    public void getInputStream(String Url, InterCallback callback) {
        super.getInputStream(Url, callback);
    }

    @Override
    public void upLoadMP4(String url, String path, String requestCode, InterCallback callback) {
        super.upLoadMP4(url, path, requestCode, callback);
    }

    /**
     * For requests whose response isn't needed: headers are still built by InternetCallback, but
     * loaded drops the result.
     */
    public static class IgnoreResultCallback extends InternetCallback {
        @Override
        public void loaded(int what, String url, Object obj) {
        }
    }
}
