/*
 * Turns each finished request into a single loaded call with a numeric result code, calls finish
 * afterwards, and builds the headers for every outgoing request. String responses are parsed to
 * their first map: its res field picks success (50) or failure (39), its data becomes the payload,
 * and its power and append fields feed handlerPower and a toast. An unparsable response gives 10,
 * and stream responses always report 70. Headers come from the static commonHeaders map, which is
 * filled once with device details, refreshed on each call for network, login, location and mode,
 * and sent as one encoded JSON value.
 */
package com.sysaro.customer.network;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.sysaro.customer.App;
import com.sysaro.customer.helper.LoginHelper;
import com.sysaro.customer.utils.ChannelUtil;
import com.sysaro.customer.utils.ToastHelper;
import com.sysaro.customer.utils.Tools;
import com.sysaro.customer.utils.ToolsDevice;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import xh.basic.tool.UtilFile;
import xh.basic.tool.UtilString;

public abstract class InternetCallback extends BaseInternetCallBack {

    /**
     * Extra request data sent as the qz-parameter header; getReqHeader strips its newlines and
     * writes the stripped text back here.
     */
    public String parameter;

    /**
     * Subclasses return false to skip response parsing, so the raw response string is delivered
     * with code 50.
     */
    public boolean isNeedPowerAuth() {
        return true;
    }

    /**
     * 处理服务端返回的权限
     */
    public void handlerPower(int what, String url, Object power) {
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    // 解析JSON，返回第一个Map，没有则返回空Map
    public Map<String, String> parseFirstMap(Object json) {
        Map<String, String> result = new HashMap<>();

        List<Map<String, String>> list = UtilString.getListMapByJson(json);
        // Both checks matter: an empty list or a null first entry each leave the empty map, so
        // callers never get null from this method.
        if (!list.isEmpty() && list.get(0) != null) {
            result = list.get(0);
        }
        return result;
    }

    @Override
    public void backResStr(String url, String res, String setCookie, String locate, String contentType) {
        Object obj;
        int what;
        if (isNeedPowerAuth()) {

            Map<String, String> resultMap = parseFirstMap(res);
            // An empty first map, whether from unparsable text or an empty object, is reported as
            // code 10 with no payload.
            if (resultMap.isEmpty()) {
                what = 10;
                obj = null;
            } else {
                obj = resultMap.get("data");
                String status = resultMap.get("res");
                String power = resultMap.get("power");
                // Permissions are forwarded only for a successful response with a non-empty power
                // value; for example, res "2" with power set calls handlerPower(50, url, power).
                if ("2".equals(status) && !TextUtils.isEmpty(power)) {
                    handlerPower(50, url, power);
                }

                // Any res other than "2", including a missing one, counts as failure 39, and the
                // data payload is still passed on.
                what = "2".equals(status) ? 50 : 39;

                String appendString = resultMap.get("append");
                if (!TextUtils.isEmpty(appendString)) {
                    Map<String, String> map = parseFirstMap(appendString);
                    String msg = map.get("promptMsg");
                    // The append field is itself parsed as JSON, and its promptMsg is shown as a
                    // toast unless the message mentions token.
                    if (!TextUtils.isEmpty(msg) && !msg.contains("token")) {
                        ToastHelper.show(App.instance, msg);
                    }
                }


            }
        } else {
            what = 50;
            obj = res;

        }

        // loaded always runs before finish, for every branch above.
        loaded(what, url, obj);
        finish();
    }

    @Override
    public void backResIS(String url, InputStream is) {
        // Stream responses skip all parsing and are handed over unread with code 70.
        loaded(70, url, is);
        finish();
    }

    @Override
    public void backResError(int result, String url, Object error, String s_err, String res, String setcookie, String requestcookie) {
        String[] host = url.split("\\?", 2);
        String header = host[0] + "_";
        String backResult;
        String err;
        // Codes 10, 20 and 30 replace the error text passed to the parent with a fixed user-facing
        // message, and code 30 also includes the error object's text; any other code keeps s_err
        // as given.
        switch (result) {
            case 10:
                err = "网络错误，请检查网络或重试";
                backResult = header + err;
                break;
            case 30:
                err = "状态错误" + error.toString() + "，请重试";
                backResult = header + error.toString();
                break;
            case 20:
                // For code 20 the error object must be an Exception, or this cast throws.
                Exception e = (Exception) error;
                String message = e.getMessage();
                backResult = header + (message == null ? e.toString() : message);
                err = "连接异常，请检查网络或重试";
                break;
            default:
                err = s_err;
        }

        super.backResError(result, url, error, err, res, setcookie, requestcookie);
    }

    @Override
    public Map<String, String> getReqHeader(Map<String, String> map, String url, Map<String, String> reqParam) {

        // Static headers are built only while the shared map is empty; because the map is static,
        // later requests from any callback reuse them.
        if (commonHeaders.isEmpty()) {

            if (commonHeaders.size() > 0) {
                commonHeaders.clear();
            }

            // 获取屏幕相关参数
            DisplayMetrics metrics = ToolsDevice.getDisplayMetrics(App.instance);

            commonHeaders.put("packageName", ToolsDevice.getPackageName(App.instance));
            commonHeaders.put("appVersion", Tools.getVersionName(App.instance));
            commonHeaders.put("appId", "1");
            commonHeaders.put("build", "28");
            commonHeaders.put("channel", ChannelUtil.getChannel(App.instance));
            commonHeaders.put("deviceCode", ToolsDevice.getDeviceCode(App.instance));
            commonHeaders.put("platform", "and");
            commonHeaders.put("deviceType", Build.MODEL);
            // imei carries the same device code as deviceCode.
            commonHeaders.put("imei", ToolsDevice.getDeviceCode(App.instance));
            commonHeaders.put("lang", ToolsDevice.getLanguage(App.instance));
            commonHeaders.put("osVersion", Build.VERSION.RELEASE);

            commonHeaders.put("screenW", String.valueOf(metrics.widthPixels));
            commonHeaders.put("screenH", String.valueOf(metrics.heightPixels));

            commonHeaders.put("timeZone", ToolsDevice.getTimeZone());
            loadGeo();
        }

        // -----动态刷新的参数，写在if外，每次发送请求前都重新加载--开始---
        commonHeaders.put("netType", ToolsDevice.getNetType(App.instance));
        // userCode
        if (LoginHelper.isLoggedIn()
                && !TextUtils.isEmpty(LoginHelper.getCurrentUserCode())) {
            // The user code goes out as userSecret only while logged in with a non-empty code;
            // otherwise any earlier value is dropped, so a logged-out request doesn't carry it.
            commonHeaders.put("userSecret", LoginHelper.getCurrentUserCode());
        } else {
            if (commonHeaders.containsKey("userSecret")) {
                commonHeaders.remove("userSecret");
            }
        }
        // With isRefreshing set, the location is reread on every request, not only when the map is
        // first filled.
        if (isRefreshing) {
            loadGeo();
        }
        // The mode header mirrors the saved header_mode value and is removed when that value is
        // empty.
        String common = (String) UtilFile.loadShared(App.instance, "header_mode", "header_mode");
        if (!TextUtils.isEmpty(common)) {
            commonHeaders.put("mode", common);
        } else {
            if (commonHeaders.containsKey("mode")) {
                commonHeaders.remove("mode");
            }
        }
        // -----动态刷新的参数，写在if外，每次发送请求前都重新加载--结束---
        JSONObject json = new JSONObject();
        // Every entry of the shared map is copied into one JSON object; the map is a
        // ConcurrentSkipListMap, which rejects null values, so each header value put above must be
        // non-null.
        Map<String, String> data = commonHeaders;
        if (data != null && data.size() > 0) {
            Iterator<Map.Entry<String, String>> it = data.entrySet().iterator();
            try {
                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    json.put(entry.getKey(), entry.getValue());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The whole JSON is percent-encoded with Uri.encode and sent as the single qz-client-data
        // header, so quotes and non-ASCII characters never appear raw in the header value.
        map.put("qz-client-data", Uri.encode(json.toString()));

        if (!TextUtils.isEmpty(parameter)) {
            // Newlines are removed because a header value can't span lines, and the result is
            // stored back in the field.
            parameter = parameter.replaceAll("\\n", "");
            map.put("qz-parameter", parameter);
        }

        // 默认为长连接
        if (!map.containsKey("Connection")) {
            map.put("Connection", "keep-alive");
        }
        // 默认发送时编码方式为：UTF-8
        if (!map.containsKey("Charset")) {
            map.put("Charset", "UTF-8");
        }

        // The parent is given the finished map, and this same map object is returned.
        super.getReqHeader(map, url, reqParam);
        return map;
    }

    /**
     * Left empty, so this callback stores no cookies from responses.
     */
    @Override
    public void saveCookie(Map<String, String> map, String url, String value) {
    }

}
