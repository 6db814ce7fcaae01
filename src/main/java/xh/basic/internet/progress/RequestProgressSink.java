/*
 * Forwards upload bytes to the real sink and, after each write, tells the owning
 * ProgressRequestBody's listener the bytes sent, the total length and whether they match.
 */
package xh.basic.internet.progress;

import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSink;
import okio.Sink;

/**
 * 上传文件请求将文件写成流时的监听
 */
public class RequestProgressSink extends ForwardingSink {

    public final ProgressRequestBody outer;
    public long bytesWritten = 0L;
    public long contentLength = 0L;

    public RequestProgressSink(ProgressRequestBody outer, Sink delegate) {
        super(delegate);
        this.outer = outer;
    }

    @Override
    public void write(Buffer source, long byteCount) throws IOException {
        try {
            super.write(source, byteCount);
            // Length is fetched on the first write and kept unless it is 0; e.g. 2048 bytes in two
            // writes report 1024 then 2048, done only on the second.
            if (0 == contentLength) {
                contentLength = outer.contentLength();
            }
            bytesWritten += byteCount;
            outer.progressListener.onRequestProgress(bytesWritten,
                    contentLength, bytesWritten == contentLength);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }
}
