/*
 * Drives web pages in WebActivity, and the tabs of MainActivity, with the messages a shop page
 * sends through its JavaScript bridge. page builds a {"type","data"} message and posts it to the
 * object registered under YouzanBrowser.BRIDGE_NAME, the way page script would, then calls frame.
 * openPage returns a page whose history runs from a to b, so back has an entry to return to. Each
 * test runs against the in-process backend. Login is cleared afterwards because several tests log
 * in through OrdersTest.login.
 */
package com.sysaro.customer.ui;

import static com.sysaro.customer.ui.OrdersTest.frame;
import static com.sysaro.customer.ui.OrdersTest.login;
import static com.sysaro.customer.ui.OrdersTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.sysaro.customer.API;
import com.sysaro.customer.App;
import com.sysaro.customer.R;
import com.sysaro.customer.helper.LoginHelper;
import com.sysaro.customer.ui.activity.LoginActivity;
import com.sysaro.customer.ui.activity.MainActivity;
import com.sysaro.customer.ui.activity.WebActivity;
import com.sysaro.customer.ui.fragment.WebviewFragment;
import com.sysaro.customer.ui.view.YZWebView;
import com.tencent.smtt.sdk.CookieManager;
import com.youzan.androidsdkx5.YouzanBrowser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.net.URL;

import backend.BackendServer;

/** Web pages and the shop events their pages send (backend stand-in in-process). */
@RunWith(RobolectricTestRunner.class)
public class WebShopTest {
    private Activity host;

    @Before
    public void setUp() throws Exception {
        BackendServer.start(new URL(API.base).getPort());
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // A static flag outlives a single test in the same process, so it is reset before each
        // one.
        LoginActivity.active = false;
    }

    @After
    public void tearDown() {
        BackendServer.stop();
        // Cleared so the next test starts logged out.
        LoginHelper.clearLogin(App.instance);
    }

    /**
     * YZWebView wraps a platform WebView returned by getView. That view's shadow records loads,
     * reloads, back calls and bridge objects.
     */
    static ShadowWebView shadow(YZWebView browser) {
        return shadowOf((WebView) browser.getView());
    }

    /** What the shop page posts to the browser's bridge. */
    static void page(YZWebView browser, String type, String data) throws InterruptedException {
        ((YouzanBrowser.JsBridge) shadow(browser).getJavascriptInterface(YouzanBrowser.BRIDGE_NAME))
                .postMessage("{\"type\":\"" + type + "\",\"data\":" + data + "}");
        // data is spliced in unquoted, so it must already be JSON text, either an object or an
        // array as with addUp. frame runs before the caller asserts.
        frame();
    }

    /** A web page that went from page a to page b (Robolectric's page title is its address). */
    private WebviewFragment openPage(WebActivity[] activity) throws InterruptedException {
        WebActivity.start(host, "https://shop.example/a");
        activity[0] = Robolectric.buildActivity(WebActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        WebviewFragment web = (WebviewFragment) activity[0].getSupportFragmentManager().getFragments().get(0);
        // With history a then b, going back has entry a to return to.
        shadow(web.browser).pushEntryToHistory("https://shop.example/a");
        shadow(web.browser).pushEntryToHistory("https://shop.example/b");
        // Fires the page-load client callbacks so the fragment updates its title view.
        shadow(web.browser).performSuccessfulPageLoadClientCallbacks();
        web.browser.loadUrl("https://shop.example/b");
        until(() -> "https://shop.example/b".equals(web.titleView.getText().toString()));
        return web;
    }

    @Test
    public void webPageShowsItsTitleBackGoesBackInThePageAndCloseFinishes() throws Exception {
        WebActivity[] page = new WebActivity[1];
        WebviewFragment web = openPage(page);
        // With history behind it, back steps the page once and leaves the activity open.
        page[0].onBackPressed();
        assertEquals(1, shadow(web.browser).getGoBackInvocations());
        // The shadow moved to entry a, so the page's original URL is now a.
        assertEquals("https://shop.example/a", web.browser.getOriginalUrl());
        assertFalse(page[0].isFinishing());

        // Close finishes the activity whatever the page history.
        page[0].findViewById(R.id.close).performClick();
        assertTrue(page[0].isFinishing());
    }

    @Test
    public void authOpensLoginWhenNeededAndBackGoesBackInThePageLoggedInItFetchesTheShopToken() throws Exception {
        WebActivity[] page = new WebActivity[1];
        WebviewFragment web = openPage(page);
        // While logged out, an auth message that needs login must start LoginActivity.
        page(web.browser, "auth", "{\"needLogin\":true}");
        Intent login = shadowOf(page[0]).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        // Leaving login without logging in finishes it and steps the page back once, away from the
        // page that required login.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(1, shadow(web.browser).getGoBackInvocations());

        login("13800000001", "abc123");
        // Cookies are wiped so the open_cookie check below can only pass if this auth message set
        // it.
        CookieManager.getInstance().removeAllCookie();
        int reloads = shadow(web.browser).getReloadInvocations();
        page(web.browser, "auth", "{\"needLogin\":true}");
        // Once logged in, the same message opens no login screen. The page reloads after the shop
        // token comes back and is stored as an open_cookie cookie for .youzan.com.
        until(() -> shadow(web.browser).getReloadInvocations() > reloads);
        assertTrue(CookieManager.getInstance().getCookie(".youzan.com").contains("open_cookie="));
        assertNull(shadowOf(page[0]).getNextStartedActivity());
    }

    @Test
    public void addToCartAndAddUpRefreshTheCartBadgeAndTheCartPage() throws Exception {
        login("13800000001", "abc123");
        MainActivity.start(host);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Tab 2's badge starts at 2, the cart count the backend returns for this user.
        until(() -> main.navItems.get(2).getNum() == 2);
        main.navigationView.setSelectedPos(2);
        // Visiting the cart tab creates cartFragment's web view, and returning to home makes home
        // the page that sends events.
        main.navigationView.setSelectedPos(0);
        until(() -> main.cartFragment.webView != null);

        // Each row holds the event type, its payload and the cart count the backend reports
        // afterwards. For example, addToCart with alias g1 must move the badge to 5.
        String[][] events = {{"addToCart", "{\"alias\":\"g1\"}", "5"}, {"addUp", "[{\"alias\":\"g1\"},{\"alias\":\"g2\"}]", "7"}};
        for (int i = 0; i < events.length; i++) {
            // The count is changed before the message is posted, so the refresh that the message
            // triggers reads the new value.
            BackendServer.data.getJSONArray("users").getJSONObject(0).put("cartNum", events[i][2]);
            page(main.homeFragment.webView, events[i][0], events[i][1]);
            String num = events[i][2];
            until(() -> main.navItems.get(2).getNum() == Integer.parseInt(num));
            int reloads = shadow(main.cartFragment.webView).getReloadInvocations();
            main.navigationView.setSelectedPos(2);
            until(() -> main.cartFragment.isSupportVisible());
            // After a cart event, showing the cart tab must reload its page exactly once.
            assertEquals(reloads + 1, shadow(main.cartFragment.webView).getReloadInvocations());
            // Back to home so the next event comes from the home page and the next tab switch is
            // counted afresh.
            main.navigationView.setSelectedPos(0);
        }
    }
}
