/*
 * Downloads a URL to a file on an OkHttp background thread, reporting progress through
 * FileDownloadCallback and the outcome through a Handler built from the InterCallback.
 * downloadFileProgress re-encodes the query, gathers headers, wraps the response body in a
 * ProgressResponseBody and hands a successful body to saveSDFile, which writes to path + ".temp"
 * and renames on completion. The instance from in() holds the cancel flag and cancel URL, which
 * cancelDownload sets, saveSDFile checks while copying, and each new download clears.
 */
package xh.basic.internet.progress;

import android.os.Handler;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import xh.basic.BasicConf;
import xh.basic.internet.FileDownloadCallback;
import xh.basic.internet.InterCallback;
import xh.basic.internet.UtilInternet;
import xh.basic.tool.UtilLog;
import xh.basic.tool.UtilString;

/**
 * 文件下载辅助类
 */
public class UtilInternetFile extends UtilInternet {
    /**
     * Lazily created instance returned by in(); volatile so the double-checked locking publishes a
     * fully built object.
     */
    public static volatile UtilInternetFile mUtilInternetFile;
    /**
     * Set together with cancelUrl by cancelDownload and cleared by downloadFileProgress; both must
     * match in saveSDFile for a copy to stop.
     */
    public volatile boolean isCancel = false;
    public volatile String cancelUrl = "";
    /**
     * Result codes of saveSDFile, turned in onResponse into handler messages 90, 89 and 10.
     */
    public final int FILE_SAVE_SUCCESS = 3;
    public final int FILE_SAVE_CANCEL = 2;
    public final int FILE_SAVE_FAIL = 1;
    public volatile String orignDownloadUrl;

    public UtilInternetFile(){
    }

    /**
     * 双检锁单例
     */
    public static UtilInternetFile in(){
        if(mUtilInternetFile == null){
            synchronized(UtilInternetFile.class){
                if(mUtilInternetFile == null){
                    mUtilInternetFile = new UtilInternetFile();
                }
            }
        }
        return mUtilInternetFile;
    }

    /**
     * 取消指定url的下载
     */
    public void cancelDownload(String url){
        // A null or empty url is ignored, leaving any earlier cancel request in place.
        if(!TextUtils.isEmpty(url)){
            isCancel = true;
            cancelUrl = url;
        }
    }

    /**
     * 下载文件并显示进度
     */
    public void downloadFileProgress(final String url, final String filePath, final InterCallback callback,
                                      final FileDownloadCallback fileDownloadCallback){
        orignDownloadUrl = url;
        // A new download clears any pending cancel, whichever URL it named.
        isCancel = false;
        cancelUrl = "";
        // Splits on the first '?' only; e.g. "a?x=1&y=a b" gives ["a", "x=1&y=a b"], and a URL
        // without '?' gives one element.
        final String[] urlArray = url.split("\\?", 2);
        String encodeParQuery = url;
        Map<String,String> tmpParMap = new LinkedHashMap<String,String>();
        if(urlArray.length == 1){
            // With no query the request URL still ends in '?'.
            encodeParQuery = urlArray[0] + "?";
        } else {
            try {
                // Encodes the whole query, then restores & and =, so only names and values are
                // escaped; e.g. "q=a b&n=1" becomes "q=a+b&n=1".
                encodeParQuery = urlArray[0] + "?" +
                        URLEncoder.encode(urlArray[1], BasicConf.net_encode)
                        .replace("%26", "&").replace("%3D", "=");
            } catch (UnsupportedEncodingException e) {
                // On an unsupported charset the error is reported with code 20, and the raw URL is
                // then requested as is, since encodeParQuery still holds it.
                Map<String, String> headerParam = new HashMap<>();
                Map<String, String> requestParam = new LinkedHashMap<>();
                headerParam = callback.getReqHeader(headerParam, url, requestParam);
                callback.backResError(20, url, e,
                        "encode错误", "doGet", "", headerParam.get("Cookie"));
            }
            // Parsed from the raw, unencoded query; these parameters go only to getReqHeader.
            tmpParMap = UtilString.getMapByString(urlArray[1], "&", "=");
        }

        //对 header 处理
        Map<String, String> headerParam = new HashMap<>();
        // Headers come from the callback, then pass through changeHeader; the Cookie value goes on
        // to the result handler.
        headerParam = changeHeader(encodeParQuery, callback.getReqHeader(headerParam, encodeParQuery, tmpParMap));
        final Handler handler = getResultHandle("downloadFileProgress", encodeParQuery, callback, null, headerParam.get("Cookie"));
        UtilLog.print(BasicConf.log_tag_net, "d",
                "------------------REQ_downloadFileProgress------------------\n" + encodeParQuery +
                        "\nheader:" + headerParam.toString(),
                7);

        // A fresh client per call, whose interceptor is bound to this download's
        // FileDownloadCallback; read and write timeouts are six times the connect timeout.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response originalResponse = chain.proceed(chain.request());
                        return originalResponse.newBuilder()
                                .body(new ProgressResponseBody(originalResponse.body(), new ProgressResponseListener() {
                                    @Override
                                    public void onResponseProgress(long bytesRead, long contentLength, boolean done) {
                                        // Runs on the thread that reads the body, here OkHttp's
                                        // callback thread inside saveSDFile, not the handler's
                                        // thread.
                                        fileDownloadCallback.onProgress(bytesRead, contentLength, done);
                                    }
                                }))
                                .build();
                    }
                })
                .connectTimeout(BasicConf.net_timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(BasicConf.net_timeout * 6, TimeUnit.MILLISECONDS)
                .readTimeout(BasicConf.net_timeout * 6, TimeUnit.MILLISECONDS)
                .build();

        Request request = new Request.Builder().url(encodeParQuery).build();
        Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Network failures reach the handler as code 10 with no response.
                sendMessage(handler, 10, null);
            }

            @Override
            public void onResponse(Call call, final Response response) {
                if(response != null){
                    // An error status (e.g. 404) fails the download; its body is not saved.
                    int fileSaveRes = response.isSuccessful()
                            ? saveSDFile(filePath, response.body().byteStream(), false, url) : FILE_SAVE_FAIL;
                    // Closed only on an error status; on success saveSDFile closes the body stream
                    // in its finally block.
                    if(!response.isSuccessful()) response.close();
                    switch(fileSaveRes){
                        case FILE_SAVE_SUCCESS:
                            sendMessage(handler, 90, response);
                            break;
                        case FILE_SAVE_CANCEL:
                            sendMessage(handler, 89, response);
                            break;
                        case FILE_SAVE_FAIL:
                        default:
                            sendMessage(handler, 10, null);
                    }
                }
            }
        });
    }

    /**
     * 保存文件至sd卡
     * @param append 是否在文件末尾追加
     * @param url the download's URL, which a cancelDownload call names
     */
    public int saveSDFile(String path, InputStream input, boolean append, String url){
        // Writes to a ".temp" sibling so the final path only appears after the full copy has been
        // renamed into place.
        File file = new File(path + ".temp");
        if (!file.getParentFile().exists())
            file.getParentFile().mkdirs();
        // A createNewFile failure is only logged; opening the stream below still decides the
        // outcome.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Checked after the temp file is made, so a null stream returns FILE_SAVE_FAIL with the
        // temp file already created.
        if(input == null){
            return FILE_SAVE_FAIL;
        }
        FileOutputStream fos = null;
        try {
            // With append false any temp file from an earlier attempt is truncated; true continues
            // it.
            fos = new FileOutputStream(file, append);
            byte[] tempIn = new byte[1024];
            int len;
            while ((len = input.read(tempIn)) != -1) {
                // Cancel is checked once per 1024-byte chunk. It applies only when cancelUrl
                // equals the URL of this download.
                if(isCancel && cancelUrl.equals(url)){
                    // Returns before writing the chunk just read; the finally block still closes
                    // both streams, and the temp file keeps the bytes written so far.
                    return FILE_SAVE_CANCEL;
                }
                fos.write(tempIn, 0, len);
            }
            //下载成功再把temp改为正常后缀名
            file.renameTo(new File(path));
            return FILE_SAVE_SUCCESS;
        } catch (Exception e) {
            // Any exception while opening, reading or writing counts as failure.
            e.printStackTrace();
            return FILE_SAVE_FAIL;
        }finally {
            // Closing errors are only logged and do not change the code already returned.
            try {
                if (fos != null) {
                    fos.close();
                }
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
