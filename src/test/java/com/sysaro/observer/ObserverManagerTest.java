/*
 * Checks that ObserverManager delivers a posted event only to observers registered for its name,
 * and stops after unregister. Recorder logs each event as name=data. ObserverManager is used
 * through static methods, so its registrations outlive a test, and each test unregisters its
 * observers before it ends.
 */
package com.sysaro.observer;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObserverManagerTest {

    static class Recorder implements IObserver {
        final List<String> seen = new ArrayList<>();

        @Override
        public void onEvent(Event event) {
            seen.add(event.name + "=" + event.data);
        }
    }

    @Test
    public void postReachesObserversOfItsNameOnlyUntilUnregistered() {
        Recorder login = new Recorder();
        Recorder both = new Recorder();
        ObserverManager.register(login, "USER_LOGIN");
        ObserverManager.register(both, "USER_LOGIN", "USER_LOGOUT");

        // The third argument becomes event.data. A name nobody registered for, such as other,
        // reaches no observer.
        ObserverManager.post("USER_LOGIN", this, 1);
        ObserverManager.post("USER_LOGOUT", this, 2);
        ObserverManager.post("other", this, 3);

        assertEquals(Arrays.asList("USER_LOGIN=1"), login.seen);
        assertEquals(Arrays.asList("USER_LOGIN=1", "USER_LOGOUT=2"), both.seen);

        // unregister drops both of the names both was registered under, while login keeps
        // receiving events.
        ObserverManager.unregister(both);
        ObserverManager.post("USER_LOGOUT", this, 4);
        ObserverManager.post("USER_LOGIN", this, 5);

        assertEquals(Arrays.asList("USER_LOGIN=1", "USER_LOGOUT=2"), both.seen);
        assertEquals(Arrays.asList("USER_LOGIN=1", "USER_LOGIN=5"), login.seen);
        ObserverManager.unregister(login);
    }

    @Test
    public void aFailingObserverDoesNotStopLaterEvents() {
        final List<Object> seen = new ArrayList<>();
        IObserver flaky = new IObserver() {
            @Override
            public void onEvent(Event event) {
                seen.add(event.data);
                // Throws on its first event only. post must keep that exception from the caller,
                // which does not catch it, and the second post must still arrive.
                if (seen.size() == 1) {
                    throw new IllegalStateException("first");
                }
            }
        };
        ObserverManager.register(flaky, "flaky");
        ObserverManager.post("flaky", null, "a");
        ObserverManager.post("flaky", null, "b");
        ObserverManager.unregister(flaky);

        assertEquals(Arrays.asList("a", "b"), seen);
    }
}
