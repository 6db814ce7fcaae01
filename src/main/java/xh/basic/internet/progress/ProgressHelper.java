/*
 * Wraps OkHttp request bodies and clients so byte counts reach a listener. A request body is
 * wrapped to report upload progress, and a client is rebuilt with an interceptor that wraps each
 * response body to report download progress.
 */
package xh.basic.internet.progress;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 进度响应体监听
 */
public class ProgressHelper {

    public static ProgressRequestBody addProgressRequestListener(RequestBody requestBody,
                                                                 ProgressRequestListener progressListener) {
        // 包装完成的RequestBody
        return new ProgressRequestBody(requestBody, progressListener);
    }

    /**
     * The given client is left as it is; callers must use the returned client to get progress
     * reports.
     */
    public static OkHttpClient addProgressResponseListener(OkHttpClient client,
                                                            final ProgressResponseListener progressListener) {

        // 拦截器
        return client.newBuilder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                // Only the body is replaced; status and headers pass through, and progress arrives
                // as the new body is read.
                return response.newBuilder()
                        .body(new ProgressResponseBody(response.body(), progressListener)).build();
            }
        }).build();
    }
}
