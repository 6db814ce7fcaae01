package com.download.down;

import android.content.Context;

import com.download.tools.VersionTools;

import java.io.File;

public final class VersionUpload$8 implements Runnable {
    public Context context;
    public File file;// 安装包的路径
    public VersionUpload.VersionUpdateSilentListener silentListener; // 监听器

    @Override
    public void run() {
        VersionTools.showVersionUpdateDialog(context, file, silentListener);
    }
}
