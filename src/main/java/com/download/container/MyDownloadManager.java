/*
 * Runs downloads through the system DownloadManager and tracks each one by its url.
 * prepareDownload runs the shared reuse check, then queues a request with a hidden notification.
 * It records the download id, the expected file path and the callback in three maps keyed by url;
 * a second request for the same url overwrites all three entries. onFailed cancels one download
 * and then sweeps every tracked id, using isComplete to find downloads that have not finished.
 * DownloadManager needs a destination relative to the public external storage root, so dirPath is
 * turned into a relative directory first.
 */
package com.download.container;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.download.tools.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * DOC?:系统下载管理器
 */

public class MyDownloadManager extends DownloadParent {
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public boolean prepareDownload(Context context, String url, String dirPath, String fileName, boolean replace, DownloadCallBack callBack) {
        boolean canDownload = super.prepareDownload(context, url, dirPath, fileName, replace, callBack);
        if (!canDownload) {
            return canDownload;
        }
        this.context = context;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Empty when external storage is not mounted, in which case dirPath is used unchanged as
        // the relative directory.
        String sdcard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory().getAbsolutePath() : "";
        // Strips the storage root, e.g. "/storage/emulated/0/app/" becomes "/app/", which is then
        // used under the public external directory.
        String relativeDir = dirPath.replace(sdcard, "");
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedOverRoaming(false);
        // 设置文件类型
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // The MIME type comes from the url's extension and may be null when the extension is
        // unknown.
        String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
        request.setMimeType(mimeString);
        // 不在通知栏中显示
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        File dir = Environment.getExternalStoragePublicDirectory(relativeDir);
        if (!dir.exists()) {
            // The directory is created first so the enqueued request has a place to write.
            dir.mkdirs();
        }
        request.setDestinationInExternalPublicDir(relativeDir, fileName);
        long id = downloadManager.enqueue(request);
        downloadIds.put(url, id);
        // Rebuilt as root + relativeDir + fileName, so it matches the queued destination only when
        // dirPath started with the storage root.
        downloadPaths.put(url, Environment.getExternalStorageDirectory().getAbsolutePath() + relativeDir + fileName);
        callbacks.put(url, callBack);
        callBack.onStart();
        return canDownload;
    }

    public Context context;
    public DownloadManager downloadManager;
    public Map<String, Long> downloadIds = new HashMap<>();//根据url对应下载id
    public Map<String, String> downloadPaths = new HashMap<>();//根据url对应文件地址
    public Map<String, DownloadCallBack> callbacks = new HashMap<>();//根据url对应回调函数


    /**
     * Removing the failed url's download can throw, for example when the url has no tracked id;
     * the error is ignored so the sweep below still runs.
     */
    @Override
    public void onFailed(String url) {
        try {
            downloadManager.remove(downloadIds.get(url));
        } catch (Exception e) {
        }
        //此方法可以删除以前没有下载完成的文件
        Iterator<String> iterator = downloadIds.keySet().iterator();
        // Every tracked download whose status is not successful, including one still running, is
        // dropped from downloadIds and its file deleted; removing through the iterator keeps the
        // loop valid while the map shrinks.
        while (iterator.hasNext()) {
            String tmpUrl = iterator.next();
            if (!isComplete(downloadIds.get(tmpUrl))) {
                iterator.remove();
                FileUtils.deleteFile(downloadPaths.get(tmpUrl), 0);
            }
        }
    }

    /**
     * Queries the manager for the single row of this id and returns true only when its status is
     * STATUS_SUCCESSFUL; a missing row or any other status gives false. The cursor is closed on
     * both branches.
     */
    public boolean isComplete(long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            cursor.close();
            switch (status) {
                case DownloadManager.STATUS_SUCCESSFUL:
                    return true;
            }
        } else {
            cursor.close();
        }
        return false;
    }
}
