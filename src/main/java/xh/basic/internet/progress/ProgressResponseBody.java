/*
 * Wraps a ResponseBody so that reading it reports download progress. Type and length come from the
 * wrapped body, and source() puts a ResponseProgressSource over the wrapped body's source,
 * buffered and reused.
 */
package xh.basic.internet.progress;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;
import okio.Source;

/**
 * 文件下载进度监听
 */
public class ProgressResponseBody extends ResponseBody {

    public final ResponseBody responseBody;
    public final ProgressResponseListener progressListener;
    public BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, final ProgressResponseListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Built lazily and cached, so every caller of source() shares one byte counter and the
        // wrapped source is wrapped only once.
        if (null == bufferedSource) {
            bufferedSource = Okio.buffer(source(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source source(Source source) {
        return new ResponseProgressSource(this, source);
    }

}
