/*
 * Upload progress listener: bytes written, total length and a done flag.
 */
package xh.basic.internet.progress;

/**
 * 上传进度监听，见 ProgressRequestBody
 */
public interface ProgressRequestListener {
    void onRequestProgress(long bytesWritten, long contentLength, boolean done);
}
