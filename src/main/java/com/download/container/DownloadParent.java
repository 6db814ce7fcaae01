/*
 * Decides whether a download must really run or whether a file already on disk can be reused. A
 * file is reused only when replace is false and the package manager can read the file as a package
 * archive. In that case the callback gets onSuccess right away and false is returned. Otherwise
 * any file at the target path is deleted and true tells the subclass to start downloading.
 */
package com.download.container;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.download.tools.FileUtils;

import java.io.File;

/**
 * DOC?:下载相关的方法
 */

public class DownloadParent {


    /**
     * 判断是否可以进行下载
     *
     * @return true:真实下载 false:文件已存在，不再真实下载
     */
    public boolean prepareDownload(Context context, String url, String dirPath, String fileName, boolean replace, DownloadCallBack callBack) {
        boolean canDownload = true;
        //先判断文件是否已经有下载
        if (!replace) {
            String filePath = dirPath + fileName;
            File file = new File(filePath);
            // Only a regular file is checked; a missing path or a directory falls through to the
            // delete step.
            if (file.isFile()) {
                boolean isRight;
                if (context != null && !TextUtils.isEmpty(filePath)) {
                    try {
                        // Parsing the archive is the validity test: a null result or any exception
                        // marks the file as not reusable.
                        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
                        isRight = info != null;
                    } catch (Exception e) {
                        isRight = false;
                    }
                } else {
                    isRight = false;
                }
                if (isRight) {
                    canDownload = false;
                    callBack.onSuccess(file);
                    return canDownload;
                }
            }
        }
        // Reached when replace is true or the file was missing or unreadable, so a stale or
        // partial file is removed before downloading again.
        String filePath = dirPath + fileName;
        FileUtils.deleteFile(filePath, 0);
        return canDownload;
    }

    public void onFailed(String url) {
    }
}
