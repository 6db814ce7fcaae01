/*
 * Checks that the weather and location helpers still answer when their services give no result
 * under Robolectric: the weather query hands back null and locating reports failure. Both tests
 * collect answers in a shared list and wait with waitForAnswer. Each of its rounds sleeps 20 ms
 * and then advances the main looper's clock by 20 ms, for up to 1000 rounds, so callbacks posted
 * with a delay also run.
 */
package com.sysaro.customer.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.sysaro.customer.App;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfflineLocationWeatherTest {

    final List<Object> answers = new ArrayList<>();

    void waitForAnswer() throws InterruptedException {
        for (int i = 0; i < 1000 && answers.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void weatherAnswersNull() throws Exception {
        // The callback adds whatever it receives, so a single null entry shows exactly one answer
        // carrying no weather.
        new WeatherHelper().queryLiveWeather(App.instance, "杭州市", answers::add);
        waitForAnswer();
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
    }

    @Test
    public void locatingFails() throws Exception {
        new LocationHelper().startLocating(new LocationHelper.LocationListener() {
            @Override
            public void onLocated(AMapLocation aMapLocation) {
                answers.add(aMapLocation);
            }

            @Override
            public void onFailed() {
                answers.add("failed");
            }
        });
        waitForAnswer();
        // The text form of the list shows exactly one failure and no location.
        assertEquals("[failed]", answers.toString());
    }
}
