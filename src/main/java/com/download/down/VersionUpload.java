/*
 * Runs an app self-update on top of DownLoad. It checks the connection, asks for confirmation on
 * mobile data, downloads the APK, and then either opens it or, in background mode, schedules an
 * install prompt. The constructor passes a null context, so context, downloadUrl, savePath,
 * appName, versionName and notifyId must be assigned before any method runs. The nested click
 * listeners link a VersionDialog's exit and confirm buttons to this flow, using forceUpdate and
 * downloaded to choose between quitting, downloading behind a non-cancellable hint, or the network
 * check.
 */
package com.download.down;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Toast;

import app.util.text.builder.UrlBuilder;

import com.download.container.DownloadCallBack;
import com.download.tools.FileUtils;
import com.download.tools.Tools;
import com.download.tools.VersionTools;
import com.xh.manager.DialogManager;
import com.xh.manager.ViewManager;
import com.xh.view.HButtonView;
import com.xh.view.TitleMessageView;
import com.xh.windowview.VersionDialog;
import com.xh.windowview.XhHintDialog;

import java.io.File;
import java.lang.reflect.Field;

public abstract class VersionUpload extends DownLoad {

    /**
     * Adds onDownloadComplete, whose isSilent receives the background flag. onExit and onConfirm
     * do nothing by default and are called from the dialog click listeners below.
     */
    public abstract static class VersionUpdateListener extends DownloadCallBack {

        public abstract void onDownloadComplete(File file, boolean isSilent);

        public void onExit() {
        }

        public void onConfirm() {
        }
    }

    /**
     * Passed to VersionTools.showVersionUpdateDialog by installApk and InstallDialogTask.
     */
    public abstract static class VersionUpdateSilentListener {

        public abstract void onStart();

        public abstract void onFinish();
    }

    /**
     * Static, so all instances share it. installApk acts only when it is 2; with the default of 1,
     * a background download ends without an install prompt.
     */
    public static int installMode = 1;
    public boolean background;
    public VersionUpdateListener updateListener;// 版本更新监听
    public VersionUpdateSilentListener silentListener;// 静默更新监听
    public String versionName;
    public String appName;
    public int notifyId;
    public String savePath;
    public boolean downloaded;//是否下载了新版
    public boolean forceUpdate;//是否强制更新
    public XhHintDialog hintDialog;

    protected VersionUpload() {
        super(null);
    }

    public void checkNetworkAndUpdate() {
        // The string "null" marks no usable connection. It also stays set when a network exists
        // but is not connected, or is connected but neither Wi-Fi nor mobile; both cases end in
        // the toast below.
        String apnType = "null";
        if (context != null) {
            ConnectivityManager connect = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connect.getActiveNetworkInfo();
            if (networkInfo == null) {
                apnType = "null";
            } else if (networkInfo.isConnectedOrConnecting()) {
                int netType = networkInfo.getType();
                if (netType == ConnectivityManager.TYPE_WIFI) {
                    apnType = "wifi";
                } else if (netType == ConnectivityManager.TYPE_MOBILE) {
                    int subType = networkInfo.getSubtype();
                    // The subtype labels only matter as "not wifi": for example LTE gives
                    // "4G_LTE", which leads to the same confirmation dialog as the default
                    // "mobile".
                    switch (subType) {
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            apnType = "3G_EVDO_A";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            apnType = "4G_LTE";
                            break;
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            apnType = "2G_GPRS";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            apnType = "2G_EDGE";
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            apnType = "3G_UMTS";
                            break;
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                            apnType = "2G_CDMA";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            apnType = "3G_EVDO_0";
                            break;
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            apnType = "2G_1xRTT";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                            apnType = "3G_HSDPA";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                            apnType = "3G_HSUPA";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                            apnType = "3G_HSPA";
                            break;
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            apnType = "2G_IDEN";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            apnType = "3G_EVDO_B";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            apnType = "3G_EHRPD";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            apnType = "3G_HSPAP";
                            break;
                        default:
                            apnType = "mobile";
                            break;
                    }
                }
            }
        }
        if ("null".equals(apnType)) {
            Toast.makeText(context.getApplicationContext(), "网络状态有问题哦", Toast.LENGTH_LONG).show();
        } else if (!"wifi".equals(apnType)) {
            final DialogManager dialogManager = new DialogManager(context);
            dialogManager.createDialog(new ViewManager(dialogManager)
                    .setView(new TitleMessageView(context).setText("您现在使用的是移动网络，\n是否继续升级？"))
                    .setView(new HButtonView(context).setPositiveText("继续", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialogManager.cancel();
                    startUpdate(true);
                }
            }).setNegativeText("取消", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialogManager.cancel();
                }
            })));
            // Shown only for a live Activity. Otherwise the dialog is built but never shown, and
            // no update starts.
            if (context instanceof Activity && !((Activity) context).isFinishing())
                dialogManager.show();
        } else {
            startUpdate(true);
        }
    }


    /**
     * Returns without doing anything when downloadUrl is null.
     */
    public final void startUpdate(boolean showProgress) {
        if (downloadUrl == null) {
            return;
        }

        if (showProgress) {
            // Set before showNotification because the listener is attached only when that call
            // first creates the dialog.
            setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // The warning toast is skipped in background mode.
                    if (!background) {
                        Toast.makeText(context, "版本更新中，请勿退出悦食助手", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // The ticker text is looked up by resource name at run time through
            // Tools.getResourceId.
            String ticker = context.getString(Tools.getResourceId(context, "string", "notifaction_small_title"));
            // notifyId is passed as the image resource of the notification.
            showNotification(ticker, appName, UrlBuilder.appendAll(new StringBuilder(), appName, "新版"), notifyId, false);
        }

        // The file name is built from appName, "_", versionName and ".apk", and replace is false.
        download(downloadUrl, savePath, UrlBuilder.appendAll(new StringBuilder().append(appName).append("_"), versionName, ".apk"), false, new DownloadCallBack() {

            @Override
            public void onStart() {
                if (updateListener != null) {
                    updateListener.onStart();
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                if (updateListener != null) {
                    updateListener.onFailure(errorMessage);
                }
            }

            // The listener hears first, with background as isSilent. Then background mode hands
            // the file to installApk, and foreground mode toasts and opens it with
            // FileUtils.openFile.
            @Override
            public void onSuccess(File file) {
                if (updateListener != null) {
                    updateListener.onDownloadComplete(file, background);
                }
                if (background) {
                    installApk(file);
                } else {
                    Toast.makeText(context.getApplicationContext(), "下载成功", Toast.LENGTH_SHORT).show();
                    FileUtils.openFile(context, file);
                }
            }

        });
    }


    /**
     * Only installMode 2 does anything: a prompt appears after 5000 ms on a Handler bound to the
     * calling thread's looper.
     */
    public final void installApk(final File file) {
        if (installMode == 2) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    VersionTools.showVersionUpdateDialog(context, file, silentListener);
                }
            }, 5000);
        }
    }

    /**
     * 强制消失弹框
     *
     * @param dialog
     */
    public final void forceDismissDialog(VersionDialog dialog) {
        Field field = null;
        try {
            // Only the direct superclass of the dialog's runtime class is searched. If the field
            // is missing or can't be set, the exception is printed and nothing changes.
            field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * upload and dialog must be set before a click. With forceUpdate, the update views are taken
     * down and the process is ended instead of closing the dialog.
     */
    public static class ExitClickListener implements View.OnClickListener {
        public VersionUpload upload;
        public VersionDialog dialog;

        @Override
        public void onClick(View v) {
            if (upload.updateListener != null) {
                upload.updateListener.onExit();
            }
            if (upload.forceUpdate) {
                upload.resumeDownload();//恢复下载
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            } else {
                dialog.cancel();
            }
        }
    }

    /**
     * upload and dialog must be set before a click. If a forced update is not yet downloaded, a
     * non-cancellable hint is shown, the version dialog's showing flag is cleared and the download
     * starts. The early return skips dialog.cancel(). A forced update that is already downloaded
     * starts again; otherwise the network check runs. Both of these then cancel the dialog.
     */
    public static class ConfirmClickListener implements View.OnClickListener {

        public VersionUpload upload;
        public VersionDialog dialog;

        @Override
        public void onClick(View v) {
            if (upload.updateListener != null) {
                upload.updateListener.onConfirm();
            }

            if (upload.forceUpdate) {
                if (!upload.downloaded) {
                    //显示下载弹框
                    upload.hintDialog = new XhHintDialog(upload.context);
                    upload.hintDialog.setMessage("正在下载新版").setCancelable(false);
                    upload.hintDialog.show();
                    upload.forceDismissDialog(dialog);
                    upload.startUpdate(true);
                    return;
                } else {
                    upload.startUpdate(true);
                }
            } else {
                upload.checkNetworkAndUpdate();
            }
            dialog.cancel();
        }
    }

    /**
     * Does the same work as the delayed runnable in installApk, but takes context, file and
     * listener from its own fields, which must be filled before run.
     */
    public static final class InstallDialogTask implements Runnable {
        public Context context;
        public File file;// 安装包的路径
        public VersionUpload.VersionUpdateSilentListener silentListener; // 监听器

        @Override
        public void run() {
            VersionTools.showVersionUpdateDialog(context, file, silentListener);
        }
    }
}
