package com.download.down;

import android.view.View;

import com.xh.windowview.VersionDialog;

public class VersionUpload$1 implements View.OnClickListener {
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
