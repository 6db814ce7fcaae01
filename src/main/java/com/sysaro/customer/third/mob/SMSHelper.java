/*
 * The countdown lives in static state: endTime on the elapsedRealtime clock, the "zone phone" pair
 * it belongs to, and a main-thread Handler. sendVerifyCode posts the request and starts the
 * countdown at once, without waiting for the answer. tick posts the time left and schedules itself
 * again until it reaches 0. A failed answer, or release, clears the state so a new code may be
 * asked for.
 */
package com.sysaro.customer.third.mob;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.sysaro.customer.API;
import com.sysaro.customer.App;
import com.sysaro.customer.helper.LoginHelper;
import com.sysaro.customer.interfaces.OnResultCallback;
import com.sysaro.customer.network.InternetCallback;
import com.sysaro.customer.network.ReqEncyptInternet;
import com.sysaro.customer.utils.ToastHelper;
import com.sysaro.observer.ObserverManager;

import java.util.LinkedHashMap;

/**
 * SMS codes: the server sends the code for a phone (the code is checked by the login, register
 * and reset calls), and a 60 s resend countdown runs, posting "verify_code_time" with the
 * milliseconds left (a Long) every second on the main thread, 0 last.
 */
public class SMSHelper {

    /**
     * In milliseconds.
     */
    public static final long COUNTDOWN = 60000;

    /**
     * A new Handler is made on each send; release first removes the old one's pending tick.
     */
    private static Handler handler;
    private static long endTime;
    private static String countdownPhone;

    private static final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // elapsedRealtime is unaffected by changes to the wall clock.
            long left = Math.max(0, endTime - SystemClock.elapsedRealtime());
            ObserverManager.post("verify_code_time", null, Long.valueOf(left));
            if (left > 0) {
                // The delay is shortened near the end. For example, 2500 ms left posts 2500, 1500,
                // 500 and then 0, and the 0 tick schedules nothing more.
                handler.postDelayed(this, Math.min(1000, left));
            }
        }
    };

    /**
     * Has the server send a code to the phone and starts the countdown. While the countdown of a
     * code for this phone runs, no new code is sent and the running count goes on. Returns false,
     * with a toast saying why, when no code can be sent; callback, which may be null, hears
     * whether the server sent it.
     */
    public static boolean sendVerifyCode(String zone, String phone, OnResultCallback<Boolean> callback) {
        if (TextUtils.isEmpty(zone) || TextUtils.isEmpty(phone)) {
            ToastHelper.show(App.instance, "请输入手机号");
            return false;
        }
        // The same zone and phone while the count runs returns true without a request, and
        // callback is not called; another phone sends a new code and restarts the count.
        if ((zone + " " + phone).equals(countdownPhone) && getResendCountdown() > 0) {
            return true;
        }
        if (!LoginHelper.isNetworkAvailable(App.instance)) {
            ToastHelper.show(App.instance, "当前网络不佳，请稍后重试");
            return false;
        }
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("phone", phone);
        map.put("phoneZone", zone);
        ReqEncyptInternet.in().doPost(API.sendSmsUrl, map, new InternetCallback() {
            @Override
            public void loaded(int flag, String url, Object data) {
                // Posting 0 lets listeners re-enable resending right away.
                if (flag < 50) {
                    // not sent: the resend button comes back at once
                    endTime = 0;
                    countdownPhone = null;
                    if (handler != null) handler.removeCallbacks(tick);
                    ObserverManager.post("verify_code_time", null, Long.valueOf(0));
                }
                if (callback != null) {
                    if (flag >= 50) callback.onSuccess(Boolean.TRUE);
                    else callback.onFailed();
                }
            }
        });
        // The countdown starts before the answer arrives.
        release();
        countdownPhone = zone + " " + phone;
        endTime = SystemClock.elapsedRealtime() + COUNTDOWN;
        handler = new Handler(Looper.getMainLooper());
        // The first tick runs at once and posts about 60000.
        handler.post(tick);
        return true;
    }

    /**
     * Whole seconds left until a code may be sent again, 0 when it may.
     */
    public static long getResendCountdown() {
        // Integer division: 59999 ms gives 59, and 999 ms gives 0, so a code may be sent again in
        // the last partial second.
        return Math.max(0, endTime - SystemClock.elapsedRealtime()) / 1000;
    }

    /**
     * Stops the countdown.
     */
    public static void release() {
        // The handler is kept; only its pending tick is removed.
        if (handler != null) {
            handler.removeCallbacks(tick);
        }
        endTime = 0;
        countdownPhone = null;
    }
}
