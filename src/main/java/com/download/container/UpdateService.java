/*
 * Background service that downloads one file over HttpURLConnection and reports to a callback set
 * on its public field. The first start command that carries an intent reads the url and target
 * path from extras and launches a DownloadApk task; later commands are ignored. The task reports
 * through static notify methods that receive the service, reached through a weak reference so the
 * running task does not keep the service in memory. Destroying the service cancels the task.
 * Progress reports are throttled so the callback sees steps larger than three percent plus the
 * final 100.
 */
package com.download.container;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {
    /**
     * Set by whoever holds the service; when it is null, every notify method does nothing.
     */
    public DownloadCallBack callBack;
    public boolean started;
    public String downloadUrl;
    public String downloadPath;
    public DownloadApk downloadTask;
    /**
     * Last progress sent to the callback; starts at 0 and is used only for throttling.
     */
    public int lastProgress;

    public UpdateService() {
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {

        // Returning true asks Android to call onRebind, rather than onBind, when a client binds
        // again.
        return true;
    }

    @Override
    public void onDestroy() {
        if (downloadTask != null)
            downloadTask.cancel(true);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("garretixTag", "onStartCommand()");
        // The started flag keeps a repeated start command from launching a second download. A null
        // intent, as on a system restart, is skipped.
        if (!started && intent != null) {
            started = true;
            // Expects the extras "downloadUrl" and "downPath"; a missing path makes the task
            // return null, which is reported as failure.
            downloadUrl = intent.getStringExtra("downloadUrl");
            downloadPath = intent.getStringExtra("downPath");
            Log.i("garretixTag", "onStartCommand:" + downloadPath);
            downloadTask = new DownloadApk(this, downloadPath);
            downloadTask.execute(downloadUrl);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public class LocalBinder extends Binder {
    }

    public LocalBinder binder = new LocalBinder();

    public static void notifyStart(UpdateService service) {
        if (service.callBack != null)
            service.callBack.onStart();
    }

    public static void notifyFailed(UpdateService service) {
        if (service.callBack != null)
            service.callBack.onFailure("下载失败，请重试");
    }

    public static void notifyProgress(UpdateService service, int progress) {
        // Example: with lastProgress 10, a value of 14 is sent (a jump of 4), while 13 is dropped.
        // From the start value 0, progress 1 to 3 is never sent.
        if (service.callBack != null && (progress - service.lastProgress > 3 || progress == 100)) {
            service.lastProgress = progress;
            service.callBack.onProgress(progress);
        }
    }

    public static void notifySuccess(UpdateService service, String path) {
        if (service.callBack != null)
            service.callBack.onSuccess(new File(path));
    }


    /**
     * Runs the HTTP transfer off the main thread and returns the saved file's absolute path, or
     * null for any failure; the UI-thread callbacks turn that into notify calls.
     */
    private class DownloadApk extends AsyncTask<String, Integer, String> {
        public WeakReference<UpdateService> serviceRef;
        public String path;

        public DownloadApk(UpdateService service, String path) {
            serviceRef = new WeakReference<UpdateService>(service);
            this.path = path;
            Log.i("garretixTag", "DownloadApk:" + path);
        }

        @Override
        public String doInBackground(String... params) {
            Log.i("garretixTag", "doInBackground:" + params[0]);
            String url = params[0];
            if (path == null)
                return null;
            File file = new File(path);
            File dir = file.getParentFile();
            // Missing parent directories are created so the output stream can open the file.
            if (dir != null && !dir.exists())
                dir.mkdirs();
            HttpURLConnection httpURLConnection = null;
            final int REQUEST_TIMEOUT = 20 * 1000;//超时为20秒
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
                httpURLConnection.setConnectTimeout(REQUEST_TIMEOUT);
                httpURLConnection.setReadTimeout(REQUEST_TIMEOUT);
                int code = httpURLConnection.getResponseCode();
                // Only HTTP 200 is handled; any other code skips the block and returns null.
                if (code == HttpURLConnection.HTTP_OK) {
                    int contentLength = httpURLConnection.getContentLength();
                    if (file.exists()) {
                        // An existing file whose length equals the reported content length is
                        // reused without downloading; otherwise it is deleted and written again
                        // from scratch.
                        if (contentLength == file.length())
                            return file.getAbsolutePath();
                        file.delete();
                    }
                    file.createNewFile();
                    is = httpURLConnection.getInputStream();//获取inputStream流
                    fos = new FileOutputStream(file, false);//输出流
                    byte[] buffer = new byte[4 * 1024];
                    int count = 0;
                    int lens = 0;
                    while ((lens = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, lens);
                        count += lens;
                        //更新进度
                        int progress = (int) (count * 100L / contentLength);
                        publishProgress(progress);
                    }
                    httpURLConnection.disconnect();
                    return file.getAbsolutePath();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block disconnects and closes both streams on every path, including
                // the early return of an existing file.
                if (httpURLConnection != null)
                    httpURLConnection.disconnect();
                if (is != null)
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                if (fos != null)
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
            return null;
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            UpdateService service = serviceRef.get();
            if (service != null) {
                // Runs on the main thread; it is skipped if the service has already been garbage
                // collected.
                if (s != null) {
                    notifySuccess(service, s);
                } else {
                    notifyFailed(service);
                }
            }
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            Log.i("garretixTag", "onProgressUpdate:" + values[0]);
            UpdateService service = serviceRef.get();
            if (service != null)
                notifyProgress(service, values[0]);

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            UpdateService service = serviceRef.get();
            if (service != null)
                notifyStart(service);
        }
    }
}
