package xh.basic.internet;

/**
 * 文件下载进度回调，在网络线程上调用
 */
public interface FileDownloadCallback {
    /**
     * @param contentLength -1 when the server sent no length
     * @param done true on the last call, once the whole body was read
     */
    void onProgress(long bytesRead, long contentLength, boolean done);
}
