/*
 * Download progress listener: bytes read, total length and a done flag.
 */
package xh.basic.internet.progress;

/**
 * 下载进度监听，见 ProgressResponseBody
 */
public interface ProgressResponseListener {
    void onResponseProgress(long bytesRead, long contentLength, boolean done);
}
