/*
 * Exercises LoginHelper against a BackendServer started on the port of API.base: password and code
 * logins, registration, password reset and logout. Answers can be delivered through the main
 * looper, so every call goes through await. await alternates short sleeps with idling that looper
 * until the Result callback marks the call done or about ten seconds pass. The class observes the
 * login, logout and token events from setUp on and records them in order, so tests check both
 * which events fired and their sequence. tearDown undoes the registration, stops the server,
 * releases SMSHelper and clears the stored login so no test leaves state for the next.
 */
package com.sysaro.customer.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sysaro.customer.API;
import com.sysaro.customer.App;
import com.sysaro.customer.interfaces.OnResultCallback;
import com.sysaro.customer.model.User;
import com.sysaro.customer.network.InternetCallback;
import com.sysaro.customer.network.ReqEncyptInternet;
import com.sysaro.customer.third.mob.SMSHelper;
import com.sysaro.observer.Event;
import com.sysaro.observer.IObserver;
import com.sysaro.observer.ObserverManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import xh.basic.tool.UtilFile;

@RunWith(RobolectricTestRunner.class)
public class LoginHelperTest implements IObserver {

    /**
     * Events are appended as they are delivered, so tests assert on their positions in this list.
     */
    final List<Event> events = new ArrayList<>();

    /**
     * Records the outcome of an OnResultCallback; done is set on either outcome, so await stops on
     * failure as well as on success, and failed tells the two apart.
     */
    static class Result<T> implements OnResultCallback<T> {
        T value;
        boolean done, failed;

        @Override
        public void onSuccess(T obj) {
            value = obj;
            done = true;
        }

        @Override
        public void onFailed() {
            failed = done = true;
        }
    }

    @Override
    public void onEvent(Event event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        BackendServer.start(new URL(API.base).getPort());
        ObserverManager.register(this, "USER_LOGIN", "USER_LOGOUT", "syncToken");
    }

    @After
    public void tearDown() {
        ObserverManager.unregister(this);
        BackendServer.stop();
        SMSHelper.release();
        LoginHelper.clearLogin(App.instance);
    }

    /**
     * Polls at most 1000 times with 10 ms sleeps, about 10 s plus idling time; if no answer comes
     * it returns the result with done still false and leaves the failure to the caller's
     * assertions.
     */
    static <T> Result<T> await(Result<T> result) throws InterruptedException {
        for (int i = 0; i < 1000 && !result.done; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result;
    }

    /**
     * Type "1" is used with passwords and "2" with SMS codes in the tests below; the zone is
     * always 86.
     */
    static Result<User> login(String phone, String type, String secret) throws InterruptedException {
        Result<User> result = new Result<>();
        LoginHelper.login(phone, "86", type, secret, result);
        return await(result);
    }

    /**
     * Sends the request straight through ReqEncyptInternet with a callback the caller builds, such
     * as LoginHelper.LoginCallback wrapping result, and waits on result through await.
     */
    static <T> Result<T> post(String url, LinkedHashMap<String, String> params, Result<T> result, InternetCallback cb) throws InterruptedException {
        ReqEncyptInternet.in().doPost(url, params, cb);
        return await(result);
    }

    /** The code the backend issued for the phone, as its user reads it in the log. */
    static String smsCode(String phone) throws InterruptedException {
        // Asserts that the send was accepted, then polls the server for up to about 10 s until it
        // has recorded a code for that zone and phone, and returns it, or null on timeout.
        assertTrue(SMSHelper.sendVerifyCode("86", phone, null));
        for (int i = 0; i < 1000 && BackendServer.smsCode("86", phone) == null; i++) Thread.sleep(10);
        return BackendServer.smsCode("86", phone);
    }

    /**
     * Builds an insertion-ordered map from alternating keys and values, so parameters reach the
     * request in the order given; an odd-length argument throws ArrayIndexOutOfBoundsException at
     * the last key.
     */
    static LinkedHashMap<String, String> params(String... kv) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put(kv[i], kv[i + 1]);
        return map;
    }

    @Test
    public void passwordLoginKeepsTheUserAndPostsUserLoginAWrongPasswordFails() throws Exception {
        // The failed attempt must leave no current user and post no events, which is why events is
        // still empty before the successful login.
        assertTrue(login("13800000001", "1", "wrong").failed);
        assertNull(LoginHelper.currentUser);
        assertTrue(events.isEmpty());

        User user = login("13800000001", "1", "abc123").value;
        assertEquals("小明", user.getNickname());
        assertTrue(LoginHelper.isLoggedIn());
        assertEquals("13800000001", UtilFile.loadShared(App.instance, "login", "lastPhone"));
        // A successful login posts syncToken before USER_LOGIN, and USER_LOGIN carries the same
        // user object as its data.
        assertEquals("syncToken", events.get(0).name);
        assertEquals("USER_LOGIN", events.get(1).name);
        assertEquals(user, events.get(1).data);
    }

    @Test
    public void smsCodeLoginAndRegistrationWithTheIssuedCode() throws Exception {
        String code = smsCode("13800000002");
        // Picks a code sure to differ from the issued one: if the issued code is "000000" it sends
        // "111111", otherwise "000000".
        assertTrue(login("13800000002", "2", code.equals("000000") ? "111111" : "000000").failed);
        assertEquals("13800000002", login("13800000002", "2", code).value.getPhone());

        Result<User> registered = new Result<>();
        // The code is fetched while the argument list is evaluated, so it has been issued before
        // the register request is sent.
        post(API.REGISTER, params("phone", "13900000003", "phoneZone", "86", "pass", "new123", "verCode", smsCode("13900000003")),
                registered, new LoginHelper.LoginCallback(registered, "13900000003"));
        assertEquals("13900000003", registered.value.getPhone());
        assertEquals("13900000003", LoginHelper.currentUser.getPhone());
    }

    @Test
    public void resetPasswordThenLoginWithTheNewOne() throws Exception {
        Result<User> reset = new Result<>();
        post(API.RESET_PASSWORD, params("phone", "13800000001", "phoneZone", "86", "pass", "fresh99", "verCode", smsCode("13800000001")),
                reset, new LoginHelper.LoginCallback(reset, "13800000001"));
        assertEquals("13800000001", reset.value.getPhone());

        // Clears any login left by the reset callback so the two logins below start signed out.
        LoginHelper.clearLogin(App.instance);
        assertTrue(login("13800000001", "1", "abc123").failed);
        assertEquals("13800000001", login("13800000001", "1", "fresh99").value.getPhone());
    }

    @Test
    public void logoutClearsTheUserAndPostsUserLogout() throws Exception {
        login("13800000001", "1", "abc123");
        // The login must have stored a non-empty access token, so the empty value read after
        // logout shows logout cleared it.
        assertFalse(YouzanHelper.loadAccessToken(App.instance).isEmpty());
        // Drops the login events so the positions checked below count only what the logout posts.
        events.clear();

        Result<Boolean> logout = new Result<>();
        post(API.logoutUrl, new LinkedHashMap<>(), logout, new LoginHelper.LogoutCallback(logout));
        assertTrue(logout.value);
        assertFalse(LoginHelper.isLoggedIn());
        assertNull(LoginHelper.currentUser);
        assertEquals("", YouzanHelper.loadAccessToken(App.instance));
        // Logout posts USER_LOGOUT first and then syncToken with null data, the reverse of the
        // order a login posts them in.
        assertEquals("USER_LOGOUT", events.get(0).name);
        assertEquals("syncToken", events.get(1).name);
        assertNull(events.get(1).data);
    }
}
