package xh.basic.internet.progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;
import okio.Sink;

/**
 * 上传文件请求将文件写成流时的监听
 */
public class ProgressRequestBody extends RequestBody {

    public final RequestBody requestBody;
    public BufferedSink bufferedSink;
    public final ProgressRequestListener progressListener;


    public ProgressRequestBody(RequestBody requestBody, ProgressRequestListener progressListener) {
        this.requestBody = requestBody;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        // RequestProgressSink uses this length as the total.
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Built anew for each write, so a body written again (retry, redirect) goes to the sink
        // it is given, with its own byte counter.
        bufferedSink = Okio.buffer(sink(sink));
        requestBody.writeTo(bufferedSink);
        // Without flush, the tail bytes stay in the buffer, so they are neither sent nor counted.
        bufferedSink.flush();
    }

    private Sink sink(Sink sink) {
        return new RequestProgressSink(this, sink);
    }

}
