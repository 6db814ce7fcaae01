/*
 * Callback contract for one download: start, progress and success do nothing by default, and only
 * failure must be handled.
 */
package com.download.container;

import java.io.File;

/**
 * DOC?:下载回调
 */
public abstract class DownloadCallBack {
    public void onStart() {
    }

    public void onProgress(int progress) {
    }

    public void onSuccess(File file) {
    }

    public abstract void onFailure(String errorMsg);
}
