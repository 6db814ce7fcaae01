/*
 * Sends GET, form POST, stream and multipart upload requests through one shared OkHttp client.
 * Every public method funnels into request, which builds the headers, enqueues the call and posts
 * a result code to a main-thread Handler from getResultHandle; that Handler then dispatches to the
 * InterCallback. Nothing is returned to the caller, so every outcome, including a failure before
 * sending, arrives later on the main thread.
 */
package xh.basic.internet;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import xh.basic.BasicConf;
import xh.basic.tool.UtilLog;
import xh.basic.tool.UtilString;

/**
 * 网络请求。请求在OkHttp的线程上执行，结果经 getResultHandle 的Handler在主线程交给 InterCallback，
 * 结果码见 InterCallback。
 */
public class UtilInternet {
    /** One client shares its connections and threads; each request sets its own timeouts on a copy. */
    private static final OkHttpClient client = new OkHttpClient();

    public void doGet(String url, InterCallback callback) {
        // params is null here, so request derives them from the URL's query string.
        request("doGet", url, null, null, BasicConf.net_timeout_get, false, callback);
    }

    /**
     * @param params "a=1&b=2"形式的参数，作为表单提交
     */
    public void doPost(String url, String params, InterCallback callback) {
        doPost(url, UtilString.getMapByString(params, "&", "="), callback);
    }

    public void doPost(String url, LinkedHashMap<String, String> params, InterCallback callback) {
        // Fields are encoded with BasicConf.net_encode and sent in the map's iteration order.
        FormBody.Builder form = new FormBody.Builder(Charset.forName(BasicConf.net_encode));
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }
        request("doPost", url, params, form.build(), BasicConf.net_timeout_post, false, callback);
    }

    /**
     * GET，结果为响应体的输入流（码70），由接收者读取和关闭
     */
    public void getInputStream(String url, InterCallback callback) {
        // With stream set, success arrives as code 70 with the unread body. It is not closed here,
        // so the receiver must close it to release the connection.
        request("getInputStream", url, null, null, BasicConf.net_timeout, true, callback);
    }

    /**
     * 以multipart表单上传本地文件path（字段"file"），并带上字段"requestCode"
     */
    public void upLoadMP4(String url, String path, String requestCode, InterCallback callback) {
        File file = new File(path);
        // The file is attached as its own part, named by its file name and typed video/mp4; it is
        // read from disk only when the body is written.
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("video/mp4"), file))
                .addFormDataPart("requestCode", requestCode)
                .build();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("requestCode", requestCode);
        request("upLoadMP4", url, params, body, BasicConf.net_timeout * 6, false, callback);
    }

    /**
     * 发送前对请求头的最后处理，子类可覆盖；默认原样返回
     */
    public Map<String, String> changeHeader(String url, Map<String, String> header) {
        return header;
    }

    /**
     * 主线程上的结果Handler：10/20/30 交给 backResError，50 先 saveCookie（有Set-Cookie时）再 backResStr，
     * 70 交给 backResIS，其他码直接 loaded() 和 finish()。
     * 码50的msg.obj为 {body, setCookie, location, contentType}。
     */
    public Handler getResultHandle(final String reqType, final String url, final InterCallback callback,
                                   final Map<String, String> reqParams, final String requestCookie) {
        // Looper.getMainLooper makes every callback method run on the main thread, whichever
        // thread OkHttp answered on.
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 10:
                        // Code 10 comes from onFailure or from a failed body read, and msg.obj is
                        // that IOException.
                        callback.backResError(10, url, msg.obj, "网络错误", reqType, "", requestCookie);
                        break;
                    case 20:
                        // Code 20 carries the Exception thrown while building the call, and its
                        // text is appended to the message.
                        callback.backResError(20, url, msg.obj, "连接异常:" + msg.obj, reqType, "", requestCookie);
                        break;
                    case 30:
                        // Code 30 carries the HTTP status as an Integer, giving for example
                        // "状态错误:404".
                        callback.backResError(30, url, msg.obj, "状态错误:" + msg.obj, reqType, "", requestCookie);
                        break;
                    case 50:
                        String[] res = (String[]) msg.obj;
                        // The cookie is saved only when Set-Cookie gave something, so a response
                        // without one keeps the host's earlier cookie. Saving before backResStr
                        // means that requests started from it already carry the new value.
                        if (res[1].length() > 0) {
                            callback.saveCookie(reqParams, url, res[1]);
                        }
                        callback.backResStr(url, res[0], res[1], res[2], res[3]);
                        break;
                    case 70:
                        callback.backResIS(url, (InputStream) msg.obj);
                        break;
                    default:
                        // request never posts other codes, but sendMessage is public, so any other
                        // code reaches loaded directly, followed by finish.
                        callback.loaded(msg.what, url, msg.obj);
                        callback.finish();
                }
            }
        };
    }

    public void sendMessage(Handler handler, int what, Object obj) {
        handler.sendMessage(handler.obtainMessage(what, obj));
    }

    private void request(String reqType, String url, Map<String, String> params, RequestBody body,
                         int timeout, final boolean stream, InterCallback callback) {
        // Without params, the part after the first "?" is parsed on "&" and "=":
        // "/list?page=2&size=10" passes "page=2&size=10", and a URL with no "?" passes "".
        if (params == null) {
            String[] urlArray = url.split("\\?", 2);
            params = UtilString.getMapByString(urlArray.length > 1 ? urlArray[1] : "", "&", "=");
        }
        // getReqHeader first adds the host's cookie to a fresh map, and then changeHeader may
        // alter it, so an override can see or replace that cookie.
        Map<String, String> header = changeHeader(url, callback.getReqHeader(new HashMap<String, String>(), url, params));
        // The Cookie value is read after changeHeader, so backResError receives the cookie that
        // was actually sent.
        final Handler handler = getResultHandle(reqType, url, callback, params, header.get("Cookie"));
        UtilLog.print(BasicConf.log_tag_net, "d",
                "------------------REQ_" + reqType + "------------------\n" + url + "\nheader:" + header, 7);
        Call call;
        try {
            // url rejects strings that are not http or https URLs, and Headers.of rejects null or
            // illegal names and values; such errors are caught below as code 20.
            Request.Builder builder = new Request.Builder().url(url).headers(Headers.of(header));
            // Any body makes the request a POST; otherwise the builder's default GET is used.
            if (body != null) {
                builder.post(body);
            }
            // All three timeouts take one value; for doGet with the defaults, connecting, reading
            // and writing may each take up to 6000 ms.
            call = client.newBuilder()
                    .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(timeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                    .build().newCall(builder.build());
        } catch (Exception e) {
            sendMessage(handler, 20, e);
            // Returning here means enqueue never runs, so the callback still gets exactly one
            // result.
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendMessage(handler, 10, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    // The unused error body is closed so its connection is freed before the code
                    // is posted.
                    response.close();
                    sendMessage(handler, 30, response.code());
                } else if (stream) {
                    sendMessage(handler, 70, response.body().byteStream());
                } else {
                    try {
                        // string() reads and closes the whole body on this OkHttp thread. The
                        // array order of body, cookie, Location and Content-Type is what case 50
                        // unpacks.
                        sendMessage(handler, 50, new String[]{response.body().string(), cookieOf(response),
                                header(response, "Location"), header(response, "Content-Type")});
                    } catch (IOException e) {
                        sendMessage(handler, 10, e);
                    }
                }
            }
        });
    }

    /** The name=value parts of every Set-Cookie header, joined as a Cookie header would send them. */
    private static String cookieOf(Response response) {
        StringBuilder cookie = new StringBuilder();
        for (String setCookie : response.headers("Set-Cookie")) {
            // Only the part before the first ";" of each header is kept: "a=1; Path=/" and "b=2;
            // HttpOnly" give "a=1; b=2", and no header gives "".
            cookie.append(cookie.length() > 0 ? "; " : "").append(setCookie.split(";", 2)[0]);
        }
        return cookie.toString();
    }

    private static String header(Response response, String name) {
        String value = response.header(name);
        // A missing header becomes "", so the array for code 50 never holds null.
        return value == null ? "" : value;
    }
}
