/*
 * Runs one file download with an optional status-bar notification and progress dialog.
 * showNotification is normally called first to build those two views, then download hands the work
 * to a DownloadCommon instance. download wraps the caller's callback so that failure, success and
 * progress also update the views before being passed on. The wrappers read the callback field when
 * they fire, so a later download call redirects earlier wrappers to the newer callback.
 * startDownload and cancelNotification take the views down again.
 */
package com.download.down;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import app.util.text.builder.UrlBuilder;

import com.download.acore.MyNotifiction;
import com.download.acore.NotificationClick;
import com.download.container.DownloadCallBack;
import com.download.container.DownloadCommon;
import com.download.container.DownloadParent;
import com.garretix.download.R;

import java.io.File;

public class DownLoad {
    public CustomProgressDialog progressDialog;
    public DownloadParent downloader;
    public String downloadUrl;

    public DownloadCallBack callback;//下载回调

    /**
     * Read only when showNotification first creates the dialog, so set it before that call. If it
     * is null or empty, the dialog keeps its default text.
     */
    public String dialogMessage;
    public DialogInterface.OnCancelListener cancelListener;
    public MyNotifiction notification;

    public Context context;


    public DownLoad(Context context) {
        this.context = context;
        downloader = new DownloadCommon();

        // Field initializers run before the constructor body, so the false set at the declaration
        // below is always replaced by true here.
        isOld = true;
        Log.i("versionUpload", UrlBuilder.builderOf("DownLoad() isOld:").append(isOld).toString());
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }


    /**
     * The wrappers call the given callback without a null check, so callback must not be null.
     */
    public void download(String downUrl, String locationDir, String fileName, boolean replace, DownloadCallBack callback) {
        this.downloadUrl = downUrl;
        this.callback = callback;

        downloader.prepareDownload(context, downUrl, locationDir, fileName, replace, new DownloadCallBack() {

            @Override
            public void onStart() {
                DownLoad.this.callback.onStart();
            }

            @Override
            public void onFailure(String errorMessage) {
                // hide() keeps the dialog object, so a later showNotification call reuses it
                // instead of building a new one.
                hideProgressDialog();
                //如果进度条出来了,修改进度条的显示状态
                if (notification != null) {
                    // isFail lets the NotificationClick target tell this notification from the
                    // success one. setProgress(0, 0, false) removes the bar.
                    Intent updateIntent = new Intent(context, NotificationClick.class);
                    updateIntent.putExtra("isFail", true);
            /* 通知内容 */
                    notification.setSmallIcon(android.R.drawable.stat_sys_download_done)
                            .setContentText("下载失败")
                            .setProgress(0, 0, false)
                            .setContentIntent(updateIntent)
                            .show();
                }
                DownLoad.this.callback.onFailure(errorMessage);

            }

            @Override
            public void onSuccess(File file) {
                // complete() stops the dialog's timer and draws 100% before hiding it.
                if (progressDialog != null) {
                    progressDialog.complete();
                }
                //如果进度条出来了,修改进度条的显示状态
                if (notification != null) {
            /* 创建Intent */
                    Intent updateIntent = new Intent(context, NotificationClick.class);
                    updateIntent.putExtra("isDownOk", true);
                    updateIntent.putExtra("isOld", DownLoad.this.isOld);

                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        updateIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        String authority = context.getResources().getString(R.string.download_provider_authorities);
                        uri = FileProvider.getUriForFile(context, authority, file);
                    } else {
                        updateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        uri = Uri.fromFile(file);
                    }

                    updateIntent.putExtra("uri", uri);

            /* 通知内容 */
                    notification.setSmallIcon(android.R.drawable.stat_sys_download_done)
                            .setContentText("下载完成")
                            .setProgress(100, 100, false)
                            .setContentIntent(updateIntent)
                            .show();
                }

                DownLoad.this.callback.onSuccess(file);
            }

            @Override
            public void onProgress(int num) {
                //如果进度条出来了,修改进度条的显示状态
                if (notification != null) {
                    // Only the notification follows real progress, and num is drawn against a
                    // maximum of 100. The dialog bar is still driven by its own timer.
                    Log.i("yueshiTag", "onProgressUpdate::num::" + num);
                    notification.setProgress(100, num, false).show();
                }
            }
        });

        // Posts the notification as soon as the download has been handed off, without waiting for
        // the first progress callback.
        if (notification != null)
            notification.show();
    }


    /**
     * Builds the notification only once and on later calls just updates its title, text, image and
     * auto-cancel. The dialog is created only when context is an Activity and none exists yet.
     * Returns this so download can be chained.
     */
    public DownLoad showNotification(String ticker, String title, String message, int imageRes, boolean autoCancel) {
        Intent intent = new Intent(context, NotificationClick.class);
        intent.putExtra("isDownOk", false);
        intent.putExtra("isOld", DownLoad.this.isOld);
        Log.i("versionUpload", "setNotifaction() isOld:" + this.isOld);

        /* 通知栏 */
        if (notification == null) {
            notification = new MyNotifiction(context, "vs_item_notification", ticker, intent, android.R.drawable.stat_sys_download);
        }
        notification.setTitle(title)
                .setContentText(message)
                .setImageResource(imageRes)
                .setAutoCancel(autoCancel);

        /* 下载弹窗 */
        if (progressDialog == null && context instanceof Activity) {
            progressDialog = new CustomProgressDialog(context);
            progressDialog.updateMessage(dialogMessage);
            if (cancelListener != null) {
                progressDialog.setOnCancelListener(cancelListener);
            }

            // No dialog is shown for a finishing activity. Instead the cancel listener is told as
            // if the user had cancelled, and the field is cleared so a later call can try again.
            if (((Activity) context).isFinishing()) {
                if (cancelListener != null) {
                    cancelListener.onCancel(progressDialog);
                }
                progressDialog = null;
            } else {
                progressDialog.show();
                progressDialog.startProgressTimer();
            }
        }

        return this;
    }


    public void cancelNotification() {
        if (notification != null) {
            notification.cancel();
        }
    }

    /**
     * 恢复下载
     */
    public void resumeDownload() {
        // Has exactly the same effect as startDownload.
        startDownload();
    }

    /**
     * Passes the stored URL to the downloader's onFailed, then removes the notification and hides
     * the dialog.
     */
    public void startDownload() {
        downloader.onFailed(downloadUrl);
        cancelNotification();
        hideProgressDialog();
    }


    public final void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.hide();
        }
    }

    /**
     * Always overwritten by the constructor, as noted there.
     */
    public boolean isOld = false;

}
