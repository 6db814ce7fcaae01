/*
 * Checks that YouzanHelper.shouldInterceptUrl applies a tab rule from the online configuration: a
 * matching URL is intercepted and a homeNavSelect event carries the tab index. The configuration
 * is fetched from a running server through OnlineConfigTest.fetch before the observer is
 * registered. Only after that are any URLs checked, so the rules are in place when
 * shouldInterceptUrl runs.
 */
package com.sysaro.customer.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sysaro.customer.API;
import com.sysaro.customer.App;
import com.sysaro.observer.Event;
import com.sysaro.observer.IObserver;
import com.sysaro.observer.ObserverManager;
import com.tencent.smtt.sdk.WebView;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class YouzanHelperTest implements IObserver {

    /**
     * Collects the data of each homeNavSelect event, so its text form lists the selected tab
     * indexes in order.
     */
    final List<Object> selected = new ArrayList<>();

    @Override
    public void onEvent(Event event) {
        selected.add(event.data);
    }

    @After
    public void tearDown() {
        ObserverManager.unregister(this);
        BackendServer.stop();
    }

    @Test
    public void aTabRuleSelectsItsTab() throws Exception {
        BackendServer.start(new URL(API.base).getPort());
        OnlineConfigTest.fetch();
        ObserverManager.register(this, "homeNavSelect");
        WebView webView = new WebView(App.instance);

        // classify: "/showcase/homepage" → tab 0
        assertTrue(YouzanHelper.shouldInterceptUrl(webView, "https://shop.example/v2/showcase/homepage?kdt_id=1", "classify"));
        assertFalse(YouzanHelper.shouldInterceptUrl(webView, "https://shop.example/v2/goods/1", "classify"));
        // Only the intercepted URL posted an event; the URL that did not match added nothing.
        assertEquals("[0]", selected.toString());
    }
}
