/*
 * Sends raw form-encoded strings through ReqEncyptInternet to a BackendServer on the API.base port
 * and checks the flag each answer reports. The flags are 50 for accepted requests, 39 for refusals
 * and 10 once the server is stopped. A login answer is applied, dropped from memory and restored
 * from disk, and a user-info request must then still succeed. post waits by sleeping and idling
 * the main looper until loaded sets a flag or about 10 s pass.
 */
package com.sysaro.customer.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sysaro.customer.API;
import com.sysaro.customer.App;
import com.sysaro.customer.helper.LoginHelper;

import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ReqEncyptInternetTest {

    static class Answer extends InternetCallback {
        /**
         * Starts at -1 so post keeps waiting until loaded stores a flag of zero or more.
         */
        int flag = -1;
        Object data;

        @Override
        public void loaded(int flag, String url, Object obj) {
            this.flag = flag;
            data = obj;
        }
    }

    @Before
    public void setUp() throws Exception {
        BackendServer.start(new URL(API.base).getPort());
    }

    @After
    public void tearDown() {
        BackendServer.stop();
        LoginHelper.clearLogin(App.instance);
    }

    static Answer post(String url, String params) throws InterruptedException {
        Answer answer = new Answer();
        ReqEncyptInternet.in().doPost(url, params, answer);
        for (int i = 0; i < 1000 && answer.flag < 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer;
    }

    @Test
    public void parametersAndSessionReachTheServer() throws Exception {
        Answer login = post(API.loginUrl, "phone=13800000001&phoneZone=86&type=1&pass=abc123");
        assertEquals(50, login.flag);
        // applyLogin takes the raw answer data and stores the login; as used below, it also
        // returns the user.
        LoginHelper.applyLogin(App.instance, login.data);

        // as after a restart: the login comes back from disk and its code goes out as userSecret
        LoginHelper.currentUser = null;
        LoginHelper.restoreLogin(App.instance);
        Answer info = post(API.userInfoUrl, "");
        assertEquals(50, info.flag);
        assertEquals("13800000001", LoginHelper.applyLogin(App.instance, info.data).getPhone());
    }

    @Test
    public void refusalsPromptsAndADownServer() throws Exception {
        Answer wrong = post(API.loginUrl, "phone=13800000001&phoneZone=86&type=1&pass=wrong");
        // A refused login shows the server's prompt as a toast.
        assertEquals(39, wrong.flag);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());

        // a prompt that mentions the token is not shown
        int toasts = ShadowToast.shownToastCount();
        // The count is read before the request, so an unchanged count after it shows that no toast
        // appeared for this refusal.
        assertEquals(39, post(API.cartNumUrl, "token=none").flag);
        assertEquals(toasts, ShadowToast.shownToastCount());

        BackendServer.stop();
        // With the server stopped the request cannot connect, and the callback still receives an
        // answer with flag 10 instead of never being called.
        assertEquals(10, post(API.couponNumUrl, "").flag);
    }
}
