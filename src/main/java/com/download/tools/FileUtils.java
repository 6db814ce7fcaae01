/*
 * Deletes a path and everything under it, and hands a downloaded APK to the system installer.
 * Android N and later get a FileProvider content URI, because a plain file URI may not be exposed
 * to another app there.
 */
package com.download.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.garretix.download.R;

import java.io.File;

public class FileUtils {

    /**
     * 删除文件，目录连同其中内容一起删除
     *
     * @param flag 调用处都传0，没有别的取值
     * @return 删除后路径不再存在
     */
    public static boolean deleteFile(String path, int flag) {
        if (path == null) return false;
        File file = new File(path);
        // listFiles gives null for a plain file or an unreadable directory, which ends the
        // recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child.getPath(), flag);
            }
        }
        // Also true when the path was already gone, for example a path that never existed.
        return file.delete() || !file.exists();
    }

    /**
     * 打开安装包
     */
    public static void openFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Lets the installer read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(context, context.getString(R.string.download_provider_authorities), file);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
