/*
 * Handles a tap on a download notification by reading the extras isFail, isDownOk, isOld and uri
 * to pick one outcome, then finishes without showing any UI of its own. A failure shows a toast. A
 * finished download with a uri launches the package installer on that uri. An unfinished download
 * opens the system downloads list when isOld is false, and otherwise only toasts that it is still
 * downloading.
 */
package com.download.acore;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.download.tools.FileUtils;

public class NotificationClick extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if(bundle.getBoolean("isFail", false)){
            Toast toast = Toast.makeText(NotificationClick.this,"下载失败", Toast.LENGTH_SHORT);
            toast.show();
        }else {
            boolean isDownOk = bundle.getBoolean("isDownOk", false);
            // Defaults to true, so an intent without this extra falls through to the plain
            // "downloading" toast.
            boolean isOld = bundle.getBoolean("isOld", true);
            Uri uri = null;
            if(isDownOk){
                uri = bundle.getParcelable("uri");
            }
            if (isDownOk && uri != null) {
                boolean isSuccess = true;
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                        // setFlags replaces every flag set so far, so on API 24 and above the
                        // intent carries only the read grant, and below it only
                        // FLAG_ACTIVITY_NEW_TASK.
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }else{
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    startActivity(intent);
                } catch (Exception e) {
                    isSuccess = false;
                    e.printStackTrace();
                }catch (Error e) {
                    isSuccess = false;
                    e.printStackTrace();
                }
                if(!isSuccess){
                    Toast toast = Toast.makeText(NotificationClick.this,"安装失败，请重新下载", Toast.LENGTH_LONG);
                    toast.show();
                    FileUtils.deleteFile(uri.getPath(), 0);
                    Toast toast1 = Toast.makeText(NotificationClick.this,"安装失败", Toast.LENGTH_SHORT);
                    toast1.show();
                }
            }else if(!isOld) {//模拟点击系统下载显示
                Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Checked first because on a device with no activity for ACTION_VIEW_DOWNLOADS,
                // startActivity would throw.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }else{
                    Toast toast = Toast.makeText(NotificationClick.this,"正在下载...", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }else{
                Toast toast = Toast.makeText(NotificationClick.this,"正在下载...", Toast.LENGTH_SHORT);
                toast.show();
            }

        }

        // Reached on every path, so the activity never stays on screen.
        finish();
    }
}
