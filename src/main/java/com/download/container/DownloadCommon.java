/*
 * Downloads a file through ReqInternet once the shared check in DownloadParent has decided a real
 * download is needed. prepareDownload stores the context, callback and target path, then starts
 * the request. The result is reported to whatever callback the field holds when it arrives. The
 * finished flag records a reported success, so onFailed only deletes a file that never completed.
 */
package com.download.container;

import android.content.Context;

import com.download.acore.ReqInternet;
import com.download.tools.FileUtils;

import java.io.File;

import xh.basic.internet.InterCallback;

/**
 * DOC?:使用ReqInternet下载文件
 */

public class DownloadCommon extends DownloadParent {
    public DownloadCallBack callBack;
    public Context context;
    public String filePath;
    public boolean finished = false;

    @Override
    public boolean prepareDownload(Context context, String url, String dirPath, String fileName, boolean replace, DownloadCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
        // Plain concatenation, so dirPath must end with a separator, e.g. "/sdcard/app/" +
        // "a.apk".
        filePath = dirPath + fileName;
        boolean canDownload = super.prepareDownload(context, url, dirPath, fileName, replace, callBack);
        if (!canDownload) {
            return canDownload;
        }

        // The context is stored statically on ReqInternet before the request is made.
        ReqInternet.context = context;
        ReqInternet.in().requestFile(url, dirPath, fileName, new InterCallback() {
            @Override
            public void loaded(int flag, String url, Object obj) {
                DownloadCallBack currentCallBack = DownloadCommon.this.callBack;
                // Flags of 70 or more count as success, with obj's text used as the saved file's
                // path; any lower flag passes obj's text as the error message.
                if (flag >= 70) {
                    finished = true;
                    if (currentCallBack != null)
                        currentCallBack.onSuccess(new File(obj.toString()));
                } else {
                    if (currentCallBack != null)
                        currentCallBack.onFailure(obj.toString());
                }
            }
        });
        callBack.onStart();
        return canDownload;
    }

    @Override
    public void onFailed(String url) {
        if (!finished)
            FileUtils.deleteFile(filePath, 0);
    }
}
