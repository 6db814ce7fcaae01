/*
 * Downloads a URL with OkHttp, reporting byte progress while the body is read and the final
 * outcome on the main thread. downloadFileProgress resets the inherited cancel fields and builds a
 * client whose interceptor wraps each response body so that reads call
 * downloadCallback.onProgress. It then enqueues the request. The OkHttp callback saves the body
 * through the inherited saveSDFile on its background thread and maps the result to 70 (saved), 89
 * (cancelled) or 10 (failed). It posts that result to a main-looper Handler, which forwards it to
 * callback.loaded together with the URL.
 */
package com.download.acore;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import xh.basic.BasicConf;
import xh.basic.internet.FileDownloadCallback;
import xh.basic.internet.InterCallback;
import xh.basic.internet.progress.ProgressResponseBody;
import xh.basic.internet.progress.ProgressResponseListener;
import xh.basic.internet.progress.UtilInternetFile;
import xh.basic.tool.UtilLog;

public class ReqInternetFile extends UtilInternetFile {
    @Override
    public void downloadFileProgress(final String url, final String filePath, final InterCallback callback, final FileDownloadCallback downloadCallback) {
        // Cleared at the start of each download so that cancel state left by an earlier download
        // does not apply to this one.
        orignDownloadUrl = url;
        isCancel = false;
        cancelUrl = "";
        LinkedHashMap<String,String> reqParams = new LinkedHashMap<>();
        Map<String, String> header = callback.getReqHeader(new HashMap<String, String>(), url, reqParams);
        header = changeHeader(url, header);
        UtilLog.print(BasicConf.log_tag_net, "d", "------------------REQ_downloadFileProgress------------------\n" + url + "\nheader:" + header.toString(), 7);
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A failure always reaches the caller with the text "加载失败", whatever the message
                // object holds, while success and cancel pass the file path.
                switch (msg.what) {
                    case 10:
                        callback.loaded(10, url, "加载失败");
                        break;
                    case 70:
                    case 89:
                        callback.loaded(msg.what, url, msg.obj);
                        break;
                }
            }
        };
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                // Progress fires as the body is consumed, so it runs on the thread doing
                // saveSDFile rather than the main thread, and downloadCallback is called from
                // there.
                return originalResponse.newBuilder().body(new ProgressResponseBody(originalResponse.body(), new ProgressResponseListener() {
                    @Override
                    public void onResponseProgress(long bytesRead, long contentLength, boolean done) {
                        downloadCallback.onProgress(bytesRead,contentLength,done);
                    }
                })).build();
            }
        }).connectTimeout(BasicConf.net_timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(BasicConf.net_timeout*6, TimeUnit.MILLISECONDS)
                .readTimeout(BasicConf.net_timeout*6, TimeUnit.MILLISECONDS).build();
        Request.Builder builder = new Request.Builder().url(url);
        final Request request = builder.build();
        final okhttp3.Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendMessage(handler, 10, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if(response!=null) {
                    // An error status (e.g. 404) fails the download; its body is not saved.
                    int flag = response.isSuccessful() ? saveSDFile(filePath, response.body().byteStream(),false,url) : FILE_SAVE_FAIL;
                    // Only an error response is closed here, since a successful body's stream has
                    // already been handed to saveSDFile.
                    if(!response.isSuccessful()) response.close();
                    Log.i("downloadTag", "flag::" + flag + "::filePath:::" + filePath);
                    Message message = null;
                    // Any result other than cancel or success, including FILE_SAVE_FAIL from an
                    // error status, becomes message 10.
                    switch (flag){
                        case FILE_SAVE_CANCEL:
                            message = handler.obtainMessage(89,filePath);
                            break;
                        case FILE_SAVE_SUCCESS:
                            message = handler.obtainMessage(70,filePath);
                            break;
                        default:
                            message = handler.obtainMessage(10,"");
                            break;
                    }
                    handler.sendMessage(message);
                }
            }
        });
    }

}
