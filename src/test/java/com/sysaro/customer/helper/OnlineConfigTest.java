/*
 * Checks that OnlineConfig keeps the last configuration it fetched and serves it once the server
 * is gone, both through a new fetch and through getConfig. fetch starts a fetch and waits,
 * sleeping and idling the main looper, for up to about 10 s until the callback hands back a map.
 * Other tests call OnlineConfigTest.fetch to load the configuration before they run.
 */
package com.sysaro.customer.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sysaro.customer.API;
import com.sysaro.customer.App;

import java.net.URL;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineConfigTest {

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    static ConcurrentMap<String, String> fetch() throws InterruptedException {
        Object[] config = new Object[1];
        OnlineConfig.fetchOnlineConfig(App.instance, c -> config[0] = c);
        for (int i = 0; i < 1000 && config[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The cast is unchecked; if no answer came in time this returns null and the caller's get
        // throws a NullPointerException.
        return (ConcurrentMap<String, String>) config[0];
    }

    @Test
    public void fetchesKeepsAndServesAfterARestart() throws Exception {
        BackendServer.start(new URL(API.base).getPort());
        // Adds the entry to the server's config data before the fetch, so the value can only have
        // come from the server; the map holds it as a JSON string, which the test parses again.
        BackendServer.data.getJSONObject("config").put("homeTopAct", new JSONObject().put("title", "秋季上新"));
        assertEquals("秋季上新", new JSONObject(fetch().get("homeTopAct")).getString("title"));

        // the server is gone: the kept copy answers the fetch and getConfig
        BackendServer.stop();
        assertEquals("秋季上新", new JSONObject(fetch().get("homeTopAct")).getString("title"));
        assertEquals("秋季上新", new JSONObject(OnlineConfig.getConfig("homeTopAct")).getString("title"));
    }
}
