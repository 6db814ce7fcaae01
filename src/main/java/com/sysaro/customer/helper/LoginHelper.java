/*
 * Keeps the current user and session code in two static fields shared by all callers. login builds
 * the parameters and sends them through ReqEncyptInternet, and the nested callbacks read each
 * answer: a flag of 50 or more counts as success. applyLogin sets both fields from an answer and
 * stores them, restoreLogin reads the stored copy back at start-up, and clearLogin blanks memory
 * and disk. Observers hear USER_LOGIN, USER_LOGOUT and userDataUpdate only after the fields have
 * changed.
 */
package com.sysaro.customer.helper;

import android.content.Context;
import android.text.TextUtils;

import com.sysaro.customer.API;
import com.sysaro.customer.App;
import com.sysaro.customer.interfaces.OnResultCallback;
import com.sysaro.customer.model.User;
import com.sysaro.customer.network.InternetCallback;
import com.sysaro.customer.network.ReqEncyptInternet;
import com.sysaro.customer.ui.view.datepicker.Utils;
import com.sysaro.customer.utils.ToastHelper;
import com.sysaro.customer.utils.Tools;
import com.sysaro.customer.utils.ToolsDevice;
import com.sysaro.observer.ObserverManager;
import com.tencent.smtt.sdk.CookieManager;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import xh.basic.tool.UtilFile;
import xh.basic.tool.UtilString;

/**
 * The logged-in user. The user data a login answers is kept in the "login" store, so the login
 * survives a restart (restoreLogin at start-up).
 */
public class LoginHelper {

    /**
     * Non-null whenever isLoggedIn() is true.
     */
    public static User currentUser;

    /**
     * The session code of the server's user data, sent as header userSecret.
     */
    private static String currentUserCode;

    public static boolean isLoggedIn() {
        // Both are needed, so a user set without a code still counts as logged out.
        return currentUser != null && !TextUtils.isEmpty(currentUserCode);
    }

    public static String getCurrentUserCode() {
        return currentUserCode;
    }

    public static boolean isNetworkAvailable(Context context) {
        // Any net type other than "none" counts as available.
        return !"none".equals(ToolsDevice.getNetType(context));
    }

    /**
     * Logs in by password (type "1", secret the password) or by SMS code (type "2", secret the
     * code). On success the user is current, kept and announced as after a registration
     * (LoginCallback), and callback gets it; otherwise callback.onFailed().
     */
    public static void login(String phone, String zone, String type, String secret, OnResultCallback<User> callback) {
        // Checked before any request, so the failure reaches callback synchronously on the
        // caller's thread.
        if (!isNetworkAvailable(App.instance)) {
            ToastHelper.show(App.instance, "当前网络不佳，请稍后重试");
            callback.onFailed();
            return;
        }
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("phone", phone);
        map.put("phoneZone", zone);
        map.put("type", type);
        // Only type "2" sends the secret as verCode; type "1", or any other value, sends it as
        // pass.
        map.put("2".equals(type) ? "verCode" : "pass", secret);
        // The LinkedHashMap keeps the order phone, phoneZone, type, secret in the encoded form.
        ReqEncyptInternet.in().doPost(API.loginUrl, map, new LoginCallback(callback, phone));
    }

    /**
     * Makes the user in data (the JSON "data" of a login, register, reset, info or update answer)
     * the current one and keeps it. An answer without a code keeps the current session code.
     * Returns the user, or null when data holds none.
     */
    public static User applyLogin(Context context, Object data) {
        // Only the first map of the parsed answer is used; an empty map makes parseUser return
        // null and leaves the current state untouched.
        Map<String, String> map = firstMap(data);
        User user = parseUser(map);
        if (user == null) return null;
        if (!TextUtils.isEmpty(map.get("code"))) {
            currentUserCode = map.get("code");
        }
        // If neither this answer nor an earlier one carried a code, currentUser is set but
        // isLoggedIn() stays false.
        currentUser = user;
        UtilFile.saveShared(context, "login", "code", currentUserCode);
        // The raw answer text is stored rather than the User, so restoreLogin reparses it with the
        // same parseUser.
        UtilFile.saveShared(context, "login", "user", String.valueOf(data));
        return user;
    }

    /**
     * Sets the user kept by the last applyLogin, if any.
     */
    public static void restoreLogin(Context context) {
        // Both the code and a user with userId or phone must be present; otherwise the in-memory
        // state is left as it is.
        String code = UtilFile.loadShared(context, "login", "code").toString();
        User user = parseUser(firstMap(UtilFile.loadShared(context, "login", "user")));
        if (!TextUtils.isEmpty(code) && user != null) {
            currentUserCode = code;
            currentUser = user;
        }
    }

    /**
     * Forgets the current user here and on disk.
     */
    public static void clearLogin(Context context) {
        // Memory is cleared before disk, so isLoggedIn() is already false while the stores are
        // written.
        currentUser = null;
        currentUserCode = null;
        UtilFile.saveShared(context, "login", "code", null);
        UtilFile.saveShared(context, "login", "user", null);
    }

    /**
     * The server's user fields onto User, whose fields the screens read with these meanings:
     * sex ("2" male, "3" female), birthType ("1" solar, "2" lunar),
     * extraInfo = {"day": birthday "yyyy-MM-dd", "show": its solar text "M-d"}, settings = {"show":
     * its lunar text, month and day}. Null for a map without userId and phone.
     */
    public static User parseUser(Map<String, String> map) {
        // A user needs at least one of userId and phone.
        if (TextUtils.isEmpty(map.get("userId")) && TextUtils.isEmpty(map.get("phone"))) return null;
        User user = new User();
        user.setUserId(map.get("userId"));
        // Only phone is defaulted to ""; the other fields may stay null.
        user.setPhone(map.get("phone") == null ? "" : map.get("phone"));
        user.setNickname(map.get("nickName"));
        user.setAvatar(map.get("imgUrl"));
        user.setSex(map.get("sex"));
        user.setBirthType(map.get("birthType"));
        String day = map.get("birthday") == null ? "" : map.get("birthday");
        // For example, "1990-03-07" splits into three parts and gives show "3-7", while "" or
        // "1990-03" gives show "".
        String[] parts = day.split("-");
        Map<String, String> extraInfo = new HashMap<>();
        extraInfo.put("day", day);
        extraInfo.put("show", parts.length == 3 ? Tools.parseInt(parts[1], 0) + "-" + Tools.parseInt(parts[2], 0) : "");
        user.setExtraInfo(extraInfo);
        Map<String, String> settings = new HashMap<>();
        // Only entries 1 and 2 of the lunar result are joined with a space; a date without three
        // parts, or a null result, leaves show "".
        String[] lunar = parts.length == 3 ? Utils.getLunarDate(Tools.parseInt(parts[0], 0), Tools.parseInt(parts[1], 0), Tools.parseInt(parts[2], 0)) : null;
        settings.put("show", lunar != null ? lunar[1] + " " + lunar[2] : "");
        user.setSettings(settings);
        return user;
    }

    private static Map<String, String> firstMap(Object data) {
        List<Map<String, String>> list = UtilString.getListMapByJson(data);
        // Returns a fresh empty map rather than null, so callers may call get on the result
        // without a check.
        return list.isEmpty() ? new HashMap<>() : list.get(0);
    }

    /**
     * The user-info answer: the user becomes the current one and callback gets it.
     */
    public static class UserInfoCallback extends InternetCallback {
        private final OnResultCallback<User> callback;

        public UserInfoCallback(OnResultCallback<User> callback) {
            this.callback = callback;
        }

        @Override
        public void loaded(int flag, String url, Object data) {
            // Below 50 applyLogin is not called, so a failed lookup never changes the current
            // user.
            User user = flag >= 50 ? applyLogin(App.instance, data) : null;
            if (user != null) {
                callback.onSuccess(user);
            } else {
                callback.onFailed();
            }
        }
    }

    /**
     * The phone check's answer: whether the phone is registered ("registered" is "2").
     */
    public static class PhoneCheckCallback extends InternetCallback {
        private final OnResultCallback<Boolean> callback;

        public PhoneCheckCallback(OnResultCallback<Boolean> callback) {
            this.callback = callback;
        }

        @Override
        public void loaded(int flag, String url, Object data) {
            if (flag >= 50) {
                // A missing "registered" value, or any value but "2", gives false.
                callback.onSuccess(Boolean.valueOf("2".equals(parseFirstMap(data).get("registered"))));
            } else {
                callback.onFailed();
            }
        }
    }

    /**
     * An answer that logs the user in (registration, login, password reset): the user becomes the
     * current one and is kept, the phone is kept as the last one (the phone screen fills it in), the
     * shop token of "yzInfo" is synced, USER_LOGIN is posted with the user and callback gets it.
     */
    public static class LoginCallback extends InternetCallback {
        private final OnResultCallback<User> callback;
        private final String phone;

        public LoginCallback(OnResultCallback<User> callback, String phone) {
            this.callback = callback;
            this.phone = phone;
        }

        @Override
        public void loaded(int flag, String url, Object data) {
            // The user is applied before anything else, so the stored phone, the shop sync and
            // USER_LOGIN observers all follow a set currentUser.
            User user = flag >= 50 ? LoginHelper.applyLogin(App.instance, data) : null;
            if (user == null) {
                callback.onFailed();
                return;
            }
            // The last phone is saved only after a successful login.
            UtilFile.saveShared(App.instance, "login", "lastPhone", phone);
            // "yzInfo" is parsed a second time as its own JSON from the first map's value.
            YouzanHelper.syncLogin(App.instance, parseFirstMap(parseFirstMap(data).get("yzInfo")));
            ObserverManager.post("USER_LOGIN", null, user);
            callback.onSuccess(user);
        }
    }

    /**
     * The logout's answer: the user, the shop token and the shop cookies are forgotten, USER_LOGOUT
     * and syncToken (null: no token) are posted and callback gets true.
     */
    public static class LogoutCallback extends InternetCallback {
        private final OnResultCallback<Boolean> callback;

        public LogoutCallback(OnResultCallback<Boolean> callback) {
            this.callback = callback;
        }

        @Override
        public void loaded(int flag, String url, Object data) {
            // On failure nothing is cleared, so the user stays logged in locally.
            if (flag < 50) {
                callback.onFailed();
                return;
            }
            // Local state is cleared before the posts, so observers already see the user logged
            // out.
            LoginHelper.clearLogin(App.instance);
            YouzanHelper.setAccessToken(null);
            // The kept shop token ("YZ" store) and shop cookie ("youzan" store) are blanked so
            // that start-up does not restore them.
            UtilFile.saveShared(App.instance, "YZ", "access_token", null);
            UtilFile.saveShared(App.instance, "youzan", ".youzan.com", null);
            // Removes every cookie of the Tencent X5 web view, not only the shop's.
            CookieManager.getInstance().removeAllCookie();
            ObserverManager.post("USER_LOGOUT", null, null);
            ObserverManager.post("syncToken", null, null);
            callback.onSuccess(Boolean.TRUE);
        }
    }

    /**
     * The user update's answer: the updated user becomes the current one, userDataUpdate is posted
     * with it and callback, which may be null, gets it.
     */
    public static class UserUpdateCallback extends InternetCallback {
        private final OnResultCallback<User> callback;

        public UserUpdateCallback(OnResultCallback<User> callback) {
            this.callback = callback;
        }

        @Override
        public void loaded(int flag, String url, Object data) {
            User user = flag >= 50 ? LoginHelper.applyLogin(App.instance, data) : null;
            if (user != null) {
                ObserverManager.post("userDataUpdate", null, user);
                // callback may be null; userDataUpdate is posted either way.
                if (callback != null) callback.onSuccess(user);
            } else if (callback != null) {
                callback.onFailed();
            }
        }
    }
}
