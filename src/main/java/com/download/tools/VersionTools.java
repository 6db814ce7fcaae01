/*
 * Shows a two-button install prompt for an APK that is already on disk. The install button closes
 * the dialog and passes the file to FileUtils.openFile, and the other button only closes it. A
 * listener, when given, hears onStart just before the dialog is shown and onFinish from the
 * dialog's cancel listener.
 */
package com.download.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.download.down.VersionUpload;
import com.xh.manager.DialogManager;
import com.xh.manager.ViewManager;
import com.xh.view.HButtonView;
import com.xh.view.TitleMessageView;

import java.io.File;

public class VersionTools {

    /**
     * 新版已在后台下好：问用户是否安装。弹框出现时回调onStart，关闭时回调onFinish
     */
    public static void showVersionUpdateDialog(final Context context, final File file, final VersionUpload.VersionUpdateSilentListener silentListener) {
        final DialogManager dialogManager = new DialogManager(context);
        dialogManager.createDialog(new ViewManager(dialogManager)
                .setView(new TitleMessageView(context).setText("新版本已下载完成，是否安装？"))
                .setView(new HButtonView(context).setPositiveText("安装", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialogManager.cancel();
                        // Closed before the installer opens, so the prompt is not left behind the
                        // installer.
                        FileUtils.openFile(context, file);
                    }
                }).setNegativeText("以后再说", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialogManager.cancel();
                    }
                })));
        if (silentListener != null) {
            // onFinish hangs on the cancel listener only, so it fires when the dialog is
            // cancelled.
            dialogManager.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    silentListener.onFinish();
                }
            });
            // Called before show(), so the listener hears the start before the dialog appears.
            silentListener.onStart();
        }
        dialogManager.show();
    }
}
