/*
 * Counts bytes read through the wrapped source and reports each read to the owning
 * ProgressResponseBody's listener.
 */
package xh.basic.internet.progress;

import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSource;
import okio.Source;

public class ResponseProgressSource extends ForwardingSource {

    public final ProgressResponseBody outer;
    public long totalBytesRead = 0;

    public ResponseProgressSource(ProgressResponseBody outer, Source source) {
        super(source);
        this.outer = outer;
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        long realValue = super.read(sink, byteCount);
        // A read of -1 marks end of stream: it adds nothing but reports done, giving one final
        // call with the full total.
        totalBytesRead += realValue != -1 ? realValue : 0;
        outer.progressListener.onResponseProgress(totalBytesRead,
                outer.responseBody.contentLength(), realValue == -1);
        return realValue;
    }
}
