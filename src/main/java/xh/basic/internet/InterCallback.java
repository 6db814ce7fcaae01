/*
 * Base class for request listeners. UtilInternet asks getReqHeader for headers before sending; its
 * main-thread handler then calls saveCookie and one of the back methods, each of which ends in
 * loaded and then finish. Cookies sit in a static map keyed by host that all callbacks share.
 */
package xh.basic.internet;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;

import xh.basic.BasicConf;
import xh.basic.tool.UtilLog;

/**
 * UtilInternet 的请求回调，全部在主线程调用。loaded() 收到的结果码：
 * 10 网络错误（或下载失败），20 建立或执行请求时的异常（error 为该 Exception），30 状态码错误（error 为状态码），
 * 50 成功得到字符串，70 得到输入流，89 下载被取消，90 文件已保存。每次 loaded() 之后调用 finish()。
 */
public abstract class InterCallback {
    /** Cookies kept per host: what the last Set-Cookie of that host gave. */
    private static final Map<String, String> cookies = new ConcurrentHashMap<>();

    public abstract void loaded(int flag, String url, Object obj);

    /**
     * 得到字符串结果
     * @param locate the Location header, contentType the Content-Type header of the response
     */
    public void backResStr(String url, String res, String setCookie, String locate, String contentType) {
        loaded(50, url, res);
        finish();
    }

    /**
     * 得到输入流；流由接收者读取和关闭
     */
    public void backResIS(String url, InputStream is) {
        loaded(70, url, is);
        finish();
    }

    /**
     * 请求失败，s_err 为错误描述（不为null）
     * @param reqType the request method that failed, e.g. "doGet"
     */
    public void backResError(int result, String url, Object error, String s_err, String reqType, String setcookie, String requestcookie) {
        UtilLog.print(BasicConf.log_tag_net, "w", reqType + " " + result + " " + url + "\n" + s_err, 4);
        loaded(result, url, s_err);
        finish();
    }

    /**
     * 请求头：在传入的map中加入该host保存的Cookie，返回同一个map
     */
    public Map<String, String> getReqHeader(Map<String, String> header, String url, Map<String, String> reqParams) {
        String cookie = cookies.get(host(url));
        // A Cookie header already in the map is kept, not overwritten.
        if (cookie != null && !header.containsKey("Cookie")) {
            header.put("Cookie", cookie);
        }
        return header;
    }

    /**
     * 保存响应的Set-Cookie（"name=value; name2=value2"），之后同一host的请求会带上它
     */
    public void saveCookie(Map<String, String> reqParams, String url, String value) {
        // The value replaces what the host had: after "a=1" and then "b=2", only "b=2" is sent.
        // ConcurrentHashMap rejects null values, and it also lets this main-thread write run
        // alongside getReqHeader on the caller's thread.
        cookies.put(host(url), value);
    }

    /**
     * 每次 loaded() 之后调用
     */
    public void finish() {
    }

    private static String host(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        // HttpUrl.parse returns null for anything that is not an http or https URL, and then the
        // whole string is the key; otherwise every path of a host shares one key.
        return httpUrl == null ? url : httpUrl.host();
    }
}
