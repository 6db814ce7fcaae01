/*
 * Checks the resend countdown that SMSHelper starts after a code is sent. The test observes
 * verify_code_time events, which carry the milliseconds left, and advances the main looper's
 * clock. After 30 s the countdown reads 30. After 40 s more there have been 61 events, one per
 * second from 60000 down to 0, and the countdown is at zero.
 */
package com.sysaro.customer.third.mob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sysaro.customer.API;
import com.sysaro.observer.Event;
import com.sysaro.observer.IObserver;
import com.sysaro.observer.ObserverManager;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SMSHelperTest implements IObserver {

    final List<Long> left = new ArrayList<>();

    @Override
    public void onEvent(Event event) {
        left.add((Long) event.data);
    }

    @After
    public void tearDown() {
        ObserverManager.unregister(this);
        BackendServer.stop();
        SMSHelper.release();
    }

    @Test
    public void theCountdownPostsDecreasingMillisecondsAndStopsAtZero() throws Exception {
        BackendServer.start(new URL(API.base).getPort());
        ObserverManager.register(this, "verify_code_time");
        assertTrue(SMSHelper.sendVerifyCode("86", "13800000001", null));
        // Waits until the server has recorded the code, so the send has completed before the clock
        // is advanced.
        for (int i = 0; i < 1000 && BackendServer.smsCode("86", "13800000001") == null; i++) Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Halfway through: 60 s minus the 30 s advanced leaves 30.
        assertEquals(30, SMSHelper.getResendCountdown());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        // Events at 0, 1, and so on up to 60 s give 61 values, 60000 - 1000 * i for i from 0 to
        // 60; the 10 s beyond the sixtieth add none, which shows the countdown stopped.
        assertEquals(61, left.size());
        for (int i = 0; i < left.size(); i++) {
            assertEquals(60000 - 1000 * i, (long) left.get(i));
        }
        assertEquals(0, SMSHelper.getResendCountdown());
    }
}
