package com.download.down;

import android.view.View;

import com.xh.windowview.VersionDialog;
import com.xh.windowview.XhHintDialog;

public class VersionUpload$2 implements View.OnClickListener {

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
