/*
 * Downloads a URL to a file through the inherited stream request, copying the stream on a worker
 * thread and reporting back on the main thread. requestFile asks super.getInputStream for the body
 * and passes any flag below 70 straight to the caller. For 70 or more it starts a thread that
 * writes the stream to dir + name and posts the result to a main-looper Handler. That Handler then
 * calls the caller's callback with 70 and the file path, or with another flag and the URL. The
 * static context must be set before requestFile runs, because the Handler is built from its main
 * looper.
 */
package com.download.acore;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import xh.basic.internet.InterCallback;
import xh.basic.internet.UtilInternet;

public class ReqInternet extends UtilInternet{
    public volatile static ReqInternet instance;
    public static Context context;

    /**
     * Double-checked lazy singleton, where the volatile field makes the fully built instance
     * visible to other threads once it is published.
     */
    public static ReqInternet in() {
        if (instance == null) {
            synchronized (ReqInternet.class) {
                if (instance == null) {
                    instance = new ReqInternet();
                }
            }
        }
        return instance;
    }

    public void requestFile(String url, String dir, String name, final InterCallback callback) {
        // Plain concatenation, so dir needs its trailing separator: "/sdcard/app/" and "a.apk"
        // give "/sdcard/app/a.apk".
        final String filePath = dir + name;
        Handler handler = new Handler(context.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // On success the message object is the file path, which is passed both as the URL
                // argument and as the result.
                if(msg.what==70) {
                    callback.loaded(70, msg.obj.toString(), msg.obj);
                } else {
                    callback.loaded(msg.what, url, msg.obj);
                }
                return false;
            }
        });
        super.getInputStream(url, new InterCallback() {
            @Override
            public void loaded(int flag, String url, final Object obj) {
                // Flags of 70 and up carry the response InputStream in obj, and the copy runs on a
                // new thread because it blocks on network reads.
                if(flag>=70){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            InputStream input = (InputStream) obj;
                            File file = new File(filePath);
                            if(!file.getParentFile().exists()){
                                file.getParentFile().mkdirs();
                            }
                            if (!file.exists()) {
                                try {
                                    file.createNewFile();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (input != null) {
                                // Opening with append set to false truncates the file, so an
                                // earlier partial download is overwritten. The 1024-byte buffer
                                // copies until read returns -1.
                                try (InputStream in = input; FileOutputStream stream = new FileOutputStream(file,false)) {
                                    int len;
                                    byte[] buffer = new byte[1024];
                                    while ((len = input.read(buffer)) != -1) {
                                        stream.write(buffer, 0, len);
                                    }
                                    stream.close();
                                    input.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A failed copy is a failed download (10), not a saved file.
                                    handler.sendMessage(handler.obtainMessage(10, "下载失败"));
                                    return;
                                }
                            }
                            // Also reached when input is null, in which case the path of the empty
                            // file just created is reported as a success.
                            Message message = handler.obtainMessage(70, filePath);
                            handler.sendMessage(message);
                        }
                    }).start();
                }else{
                    if (callback != null) {
                        callback.loaded(flag, url, obj);
                    }
                }
            }
        });
    }
}
