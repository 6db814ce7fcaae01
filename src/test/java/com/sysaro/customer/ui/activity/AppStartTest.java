/*
 * Runs the app's start path under Robolectric against the in-process backend. It covers the splash
 * with its permission request and ad, the main screen's tabs and back handling, the privacy and
 * guidance dialogs, the cart badge and tab selection through ObserverManager events, and the page
 * loading overlay. Static state that outlives a test, namely MainActivity.instance,
 * BaseActivity.privacyDialogShowing and the saved login, is reset in setUp. waitFor polls with
 * real sleeps and main-looper time, because backend replies arrive on other threads. started
 * reduces the next started intent to "short class name + url extra" so it can be checked as plain
 * text.
 */
package com.sysaro.customer.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sysaro.customer.API;
import com.sysaro.customer.R;
import com.sysaro.customer.helper.LoginHelper;
import com.sysaro.customer.helper.OnlineConfig;
import com.sysaro.customer.ui.base.BaseActivity;
import com.sysaro.customer.ui.permissions.PermissionsActivity;
import com.sysaro.observer.ObserverManager;

import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import xh.basic.tool.UtilFile;

/**
 * The jobs of the app's start: splash, permissions, ad, main screen, tabs, back, privacy and
 * guidance dialogs, cart badge and tab selection by event.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * The two runtime permissions involved at start. Granting them up front lets a test run
     * without denials.
     */
    private static final String[] PERMISSIONS = {"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private Application app;

    @Before
    public void setUp() throws Exception {
        BackendServer.start(new URL(API.base).getPort());
        app = RuntimeEnvironment.getApplication();
        // Statics from an earlier test would carry over in the same process, so they are cleared,
        // along with any saved login.
        MainActivity.instance = null;
        BaseActivity.privacyDialogShowing = false;
        LoginHelper.clearLogin(app);
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 250 times. Each try sleeps 20 ms of real time, so background replies can
        // land, and advances the main looper by 20 ms, so posted work and timers run. That comes
        // to about 5 seconds before the assert below fails.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }

    private SplashActivity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // Window focus is delivered explicitly after setup, as a real launch would deliver it.
        splash.windowFocusChanged(true);
        return splash.get();
    }

    private static String started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // An intent without a url extra yields text such as ".ui.activity.MainActivity null".
        // Nothing started yields null.
        return next == null ? null : next.getComponent().getShortClassName() + " " + next.getStringExtra("url");
    }

    private MainActivity openMain() {
        // Built with no intent, since these tests need only the created screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void splashAsksForPermissionsThenCountsDownTheAdAndSkips() throws Exception {
        SplashActivity splash = launch();
        // Peeking leaves the request queued. The splash must ask PermissionsActivity with request
        // code 10000.
        ShadowActivity.IntentForResult asked = shadowOf(splash).peekNextStartedActivityForResult();
        assertEquals(PermissionsActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(10000, asked.requestCode);

        shadowOf(app).grantPermissions(PERMISSIONS);
        // The permissions are granted on the shadow app first, then a result for request 10000
        // carrying permissions_result_data true is handed back.
        shadowOf(splash).receiveResult(asked.intent, 10000, new Intent().putExtra("permissions_result_data", true));
        View skip = splash.findViewById(R.id.skip_layout);
        waitFor(() -> skip.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ad).getVisibility());
        String count = ((TextView) splash.findViewById(R.id.count_down_time)).getText().toString();
        // Once the ad is visible, the countdown must show a single digit from 1 to 4.
        assertTrue(count, count.matches("[1-4]"));
        // Showing the ad must leave a positive number under key "w" in the "splash" preferences.
        assertTrue(Integer.parseInt(UtilFile.loadShared(app, "splash", "w").toString()) > 0);

        skip.performClick();
        // Skipping starts the main screen with no url extra.
        assertEquals(".ui.activity.MainActivity null", started(splash));
    }

    @Test
    public void tapOnTheAdOpensItsLinkOverTheMainScreen() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        SplashActivity splash = launch();
        View ad = splash.findViewById(R.id.ad);
        waitFor(() -> ad.getVisibility() == View.VISIBLE);
        ad.performClick();
        // the page is started last, so it shows above the main screen
        assertEquals(".ui.activity.WebActivity https://shop.example/v2/showcase/feature?alias=splash", started(splash));
        // The main screen comes out second, because it was started before the ad's page.
        assertEquals(".ui.activity.MainActivity null", started(splash));
    }

    @Test
    public void withoutAnAdTheMainScreenOpensAfterFourSeconds() throws Exception {
        // A blank ad image in the backend data makes the splash run without an ad.
        BackendServer.data.getJSONObject("ad").put("img", "");
        shadowOf(app).grantPermissions(PERMISSIONS);
        SplashActivity splash = launch();
        // Half a second of real time lets the ad request return before looper time is advanced.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        // At 3.5 seconds nothing has started. After a further 0.6 seconds, 4.1 in all, the main
        // screen has started.
        assertNull(started(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(".ui.activity.MainActivity null", started(splash));
    }

    @Test
    public void tabsFollowTheConfigReloadOnSecondTapAndBackLeavesInTwoPresses() throws Exception {
        JSONObject config = BackendServer.data.getJSONObject("config");
        // autoTabbar holds the tab list as JSON text. Replacing "首页" with "推荐" must rename the
        // first tab.
        config.put("autoTabbar", config.getString("autoTabbar").replace("\"首页\"", "\"推荐\""));
        boolean[] fetched = {false};
        // The config is fetched and stored before the main screen opens, so the tabs are built
        // from the edited copy.
        OnlineConfig.fetchOnlineConfig(app, map -> fetched[0] = true);
        waitFor(() -> fetched[0]);

        MainActivity main = openMain();
        assertEquals("推荐", main.navItems.get(0).title);
        assertEquals("https://shop.example/v2/showcase/homepage?kdt_id=10001", main.homeFragment.getArguments().getString("url"));
        assertEquals("分类", main.navItems.get(1).title);

        main.navigationView.setSelectedPos(1);
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = (WebView) main.classifyFragment.webView.getView();
        int reloads = shadowOf(page).getReloadInvocations();
        // Tapping the tab that is already selected must reload its page exactly once.
        main.navigationView.setSelectedPos(1);
        assertEquals(reloads + 1, shadowOf(page).getReloadInvocations());

        // The first back from tab 1 only returns to the home tab.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.currentFragment == main.homeFragment);
        // At home, the first back shows the toast and keeps the activity open. A second press
        // after 1 second of looper time still finishes it.
        main.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void privacyDialogUntilAgreedThenGuidanceFromTheFetchedConfig() throws Exception {
        openMain();
        // On first open, the privacy dialog is showing.
        assertTrue(shownText(com.rendavo.R.id.title).endsWith("隐私政策"));
        // The guidance dialog appears later, once the fetched config has arrived.
        waitFor(() -> shownText(com.evnovan.R.id.dialog_title) != null);
        assertEquals("推荐应用", shownText(com.evnovan.R.id.dialog_title));

        // After agreeing, a newly opened main screen must show no privacy dialog.
        shownView(com.rendavo.R.id.positive_btn).performClick();
        openMain();
        assertNull(shownText(com.rendavo.R.id.title));
    }

    private static View shownView(int id) {
        // Searches every dialog shown so far, skips closed ones, and returns the first view with
        // this id, or null if none has it.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog.findViewById(id);
            }
        }
        return null;
    }

    private static String shownText(int id) {
        View view = shownView(id);
        // The caller must pass the id of a TextView, or the cast fails.
        return view == null ? null : ((TextView) view).getText().toString();
    }

    @Test
    public void cartBadgeAndTabSelectionByEvent() throws Exception {
        boolean[] done = {false};
        // The flag is set only on success, so waitFor fails the test if login fails.
        LoginHelper.login("13800000001", "86", "1", "abc123", new com.sysaro.customer.interfaces.OnResultCallback<com.sysaro.customer.model.User>() {
            public void onSuccess(com.sysaro.customer.model.User user) {
                done[0] = true;
            }

            public void onFailed() {
            }
        });
        waitFor(() -> done[0]);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The backend's cart count for this user starts at 2.
        waitFor(() -> main.navItems.get(2).num == 2);

        BackendServer.data.getJSONArray("users").getJSONObject(0).put("cartNum", "5");
        // addUp makes the main screen fetch the cart count again, which now reads 5.
        ObserverManager.post("addUp", null, null);
        waitFor(() -> main.navItems.get(2).num == 5);

        // While resumed, homeNavSelect switches tabs at once, and index 3 is the my tab.
        ObserverManager.post("homeNavSelect", null, 3);
        assertTrue(main.currentFragment == main.myFragment);
        // While paused, the requested index 1 is held back and applied only on resume.
        controller.pause();
        ObserverManager.post("homeNavSelect", null, 1);
        assertTrue(main.currentFragment == main.myFragment);
        controller.resume();
        assertTrue(main.currentFragment == main.classifyFragment);
        // A later tap wins, and pause and resume do not replay the already handled index 1.
        main.navigationView.setSelectedPos(3);
        controller.pause().resume();
        assertTrue(main.currentFragment == main.myFragment);
    }

    @Test
    public void loadingOverlayShowsWhileAPageLoads() {
        MainActivity main = openMain();
        main.navigationView.setSelectedPos(2);
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = (WebView) main.cartFragment.webView.getView();
        // The web view client's callbacks are called directly, as a page load would call them.
        shadowOf(page).getWebViewClient().onPageStarted(page, "https://shop.example/wsctrade/cart", null);
        assertTrue(main.cartFragment.loadingView.isShowing());
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://shop.example/wsctrade/cart");
        // Finishing the load dismisses the overlay and clears the fragment's reference to it.
        assertNull(main.cartFragment.loadingView);
    }
}
