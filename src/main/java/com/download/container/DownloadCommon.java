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
    public boolean prepareDownload(Context context, String url, String dirPath, String fileName, boolean appendRandom, DownloadCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
        filePath = dirPath + fileName;
        boolean canDownload = super.prepareDownload(context, url, dirPath, fileName, appendRandom, callBack);
        if (!canDownload) {
            return canDownload;
        }

        ReqInternet.context = context;
        ReqInternet.in().requestFile(url, dirPath, fileName, new InterCallback() {
            @Override
            public void loaded(int neededScore, String arg1, Object arg2) {
                DownloadCallBack currentCallBack = DownloadCommon.this.callBack;
                if (neededScore >= 70) {
                    finished = true;
                    if (currentCallBack != null)
                        currentCallBack.onSuccess(new File(arg2.toString()));
                } else {
                    if (currentCallBack != null)
                        currentCallBack.onFailure(arg2.toString());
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
