/*
 * Exercises the home, category and cart tabs of MainActivity using the config served by a local
 * BackendServer, with ShadowWeatherSearch replacing AMap's weather search. openMain fetches the
 * online config before the activity starts, since shop pages and URL rules come from it, then
 * clears the intents started during startup. Web views are inspected through the system WebView
 * inside YZWebView: its shadow gives the last loaded URL and the WebViewClient a test can call
 * directly. Location is fed by calling HomeFragment.onLocated with a built AMapLocation, and
 * permission answers are dispatched the way Android delivers a requestPermissions result.
 */
package com.sysaro.customer.ui.fragment.main;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.weather.LocalWeatherLive;
import com.amap.api.services.weather.LocalWeatherLiveResult;
import com.amap.api.services.weather.WeatherSearch;
import com.amap.api.services.weather.WeatherSearchQuery;
import com.sysaro.customer.API;
import com.sysaro.customer.App;
import com.sysaro.customer.R;
import com.sysaro.customer.helper.OnlineConfig;
import com.sysaro.customer.ui.activity.MainActivity;
import com.sysaro.customer.ui.activity.SelectCityActivity;
import com.sysaro.customer.ui.activity.WebActivity;
import com.sysaro.customer.ui.fragment.SelectCityFragment;
import com.sysaro.customer.ui.fragment.WebviewFragment;
import com.sysaro.customer.ui.view.YZWebView;
import com.sysaro.observer.ObserverManager;
import com.tencent.smtt.sdk.CookieManager;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/**
 * The home, category and cart tabs of the main screen, with the backend's config; AMap's weather
 * search only records what it was asked, so a test can answer it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShopTabsTest.ShadowWeatherSearch.class, instrumentedPackages = "com.amap.api.services.weather")
public class ShopTabsTest {
    /**
     * HZ is both the page the home tab loads before any location and the shop picked for the first
     * city; SH is the shop for the second city.
     */
    static final String HZ = "https://shop.example/v2/showcase/homepage?kdt_id=10001";
    static final String SH = "https://shop.example/v2/showcase/homepage?kdt_id=10002";

    ActivityController<MainActivity> controller;
    MainActivity main;
    HomeFragment home;

    @Implements(WeatherSearch.class)
    public static class ShadowWeatherSearch {
        /**
         * The instance whose search ran last, so a test can read its query and answer through its
         * listener.
         */
        static ShadowWeatherSearch last;
        WeatherSearch.OnWeatherSearchListener listener;
        WeatherSearchQuery query;

        @Implementation
        protected void __constructor__(Context context) {
        }

        @Implementation
        protected void setOnWeatherSearchListener(WeatherSearch.OnWeatherSearchListener listener) {
            this.listener = listener;
        }

        @Implementation
        protected void setQuery(WeatherSearchQuery query) {
            this.query = query;
        }

        @Implementation
        protected void searchWeatherAsyn() {
            last = this;
        }
    }

    @Before
    public void setUp() throws Exception {
        BackendServer.start(new URL(API.base).getPort());
        // Saved before openMain, so MainActivity finds this preference already present when it
        // starts.
        App.instance.getSharedPreferences("privacyConf", Context.MODE_PRIVATE).edit().putString("hide", "2").apply();
    }

    @After
    public void tearDown() {
        // pause and stop come first so the activity leaves in lifecycle order.
        controller.pause().stop().destroy();
        BackendServer.stop();
    }

    /**
     * Unlike LoginScreensTest.await, each round also advances looper time by 20 ms so delayed
     * messages run, it stops after 400 rounds (about 8 s) and it never asserts; callers check the
     * outcome.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    void openMain() throws InterruptedException {
        boolean[] fetched = {false};
        // Waits for the config, since the home page URL and intercept rules are read from it.
        OnlineConfig.fetchOnlineConfig(App.instance, c -> fetched[0] = true);
        await(() -> fetched[0]);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MainActivity.start(host);
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        main = controller.get();
        home = main.homeFragment;
        shadowOf(Looper.getMainLooper()).idle();
        // Drops intents started during startup, so later reads see only those a test causes.
        shadowOf(main).clearNextStartedActivities();
    }

    /** The system WebView the X5 view falls back to. */
    static android.webkit.WebView inner(YZWebView web) {
        return (android.webkit.WebView) web.getView();
    }

    static String loaded(YZWebView web) {
        return shadowOf(inner(web)).getLastLoadedUrl();
    }

    static WebViewClient client(YZWebView web) {
        return shadowOf(inner(web)).getWebViewClient();
    }

    static AMapLocation fix(String city, String aoi) {
        // Only the city and AOI name are set; the provider string is left empty.
        AMapLocation location = new AMapLocation("");
        location.setCity(city);
        location.setAoiName(aoi);
        return location;
    }

    static String dialogText(int id) {
        // Reads a text view from the most recent dialog; it fails if no dialog has been shown.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    String label() {
        return home.locationText.getText().toString();
    }

    @Test
    public void homeLoadsTheShopPageRunsItsScriptsAndKeepsCookies() throws Exception {
        openMain();
        assertEquals(HZ, loaded(home.webView));

        CookieManager.getInstance().setCookie(".youzan.com", "KDTSESSIONID=s1");
        // Finishing the page makes the home tab load a javascript: URL that runs its script on the
        // header.
        client(home.webView).onPageFinished(inner(home.webView), HZ);
        assertTrue(loaded(home.webView).startsWith("javascript:(function(){var h=document.querySelector('.js-header')"));
        // the next start restores the cookies kept after the page
        CookieManager.getInstance().removeAllCookie();
        // Running App.onCreate again after clearing cookies shows the cookie was kept and is
        // restored at start.
        App.instance.onCreate();
        assertEquals("KDTSESSIONID=s1", CookieManager.getInstance().getCookie(".youzan.com"));
    }

    /** The user's answer to the permission request, handed back as Android hands it. */
    void answerPermissions(int result) {
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        // Both requested permissions get the same answer, hence two results.
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", ask.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result, result});
        // The "@android:requestPermissions:" key routes this result to the activity's permission
        // callback.
        shadowOf(main).internalCallDispatchActivityResult("@android:requestPermissions:", ask.requestCode, Activity.RESULT_OK, answer);
    }

    @Test
    public void locatingAsksForPermissionAndFailsOffline() throws Exception {
        openMain();
        // Opening the home tab asks for fine location at once.
        assertEquals(ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        answerPermissions(PERMISSION_DENIED);
        // A denial shows the dialog pointing to permission settings.
        assertEquals("您缺少相关权限，前往权限管理页面去开启！", dialogText(android.R.id.message));

        // a tap on the label asks again
        home.locationText.performClick();
        // Granting in the shadow app makes the permission check after the answer pass.
        shadowOf(App.instance).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        answerPermissions(PERMISSION_GRANTED);
        assertEquals("正在获取位置信息", label());
        // Offline, locating fails, and the label falls back to the tap-to-locate text.
        await(() -> label().equals("点击获取当前位置"));
        assertEquals("点击获取当前位置", label());
        // the third failure offers the permission settings
        HomeFragment.locationHelper.notifyFailed();
        HomeFragment.locationHelper.notifyFailed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("位置信息获取失败，请检查位置权限是否开启", dialogText(android.R.id.message));
    }

    @Test
    public void aFixShowsTheCityAsksItsWeatherAndPicksItsShop() throws Exception {
        openMain();
        home.onLocated(fix("杭州市", "西湖"));
        // The label joins city and AOI name.
        assertEquals("杭州市西湖", label());
        assertEquals("杭州市", ShadowWeatherSearch.last.query.getCity());
        assertEquals(HZ, loaded(home.webView));

        home.onLocated(fix("上海市", null));
        assertEquals(SH, loaded(home.webView));

        // no shop in the city: the top tip, and the dialog once
        home.onLocated(fix("北京市", null));
        // The tip appears asynchronously, so it is awaited.
        await(() -> home.topTipView.getVisibility() == View.VISIBLE);
        assertEquals("您所在的城市暂未开通门店，点击查看已开通城市", home.floatTipText.getText().toString());
        Dialog noShop = ShadowDialog.getLatestDialog();
        assertNotNull(noShop.findViewById(R.id.sure));
        noShop.findViewById(R.id.sure).performClick();
        home.onLocated(fix("北京市", null));
        // The same city again shows no new dialog, so the latest dialog is still the first.
        assertSame(noShop, ShadowDialog.getLatestDialog());
    }

    @Test
    public void liveWeatherSetsIconAndTemperature() throws Exception {
        openMain();
        home.onLocated(fix("杭州市", null));
        LocalWeatherLive live = new LocalWeatherLive();
        live.setWeather("多云");
        live.setTemperature("21");
        // Answers the recorded search through its own listener with a live result for the same
        // query.
        ShadowWeatherSearch.last.listener.onWeatherLiveSearched(LocalWeatherLiveResult.createPagedResult(ShadowWeatherSearch.last.query, live), 1000);
        // The cloudy weather text maps to R.mipmap.cloudy, and the temperature gets a ℃ suffix.
        assertEquals(R.mipmap.cloudy, shadowOf(home.weatherIcon.getDrawable()).getCreatedFromResId());
        assertEquals("21℃", home.temperatureText.getText().toString());
    }

    SelectCityFragment openCityList() {
        home.locationText.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Tapping the label starts SelectCityActivity, which is built here from that intent.
        SelectCityActivity list = Robolectric.buildActivity(SelectCityActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (SelectCityFragment) list.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void pickingACityShowsItsWeatherAndShop() throws Exception {
        openMain();
        home.onLocated(fix("杭州市", "西湖"));
        SelectCityFragment cities = openCityList();
        assertEquals("杭州市西湖", cities.currLocationDesc.getText().toString());
        assertEquals(2, cities.cityList.getChildCount());
        // The second of the two cities is picked; the list then finishes, and the label, weather
        // query and shop follow the new city.
        cities.cityList.getChildAt(1).performClick();
        assertTrue(cities.getActivity().isFinishing());
        assertEquals("上海市", label());
        assertEquals("上海市", ShadowWeatherSearch.last.query.getCity());
        assertEquals(SH, loaded(home.webView));

        // "current location" locates again
        shadowOf(App.instance).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        // With permission granted, the current-location row starts locating again.
        openCityList().rootView.findViewById(R.id.curr_layout).performClick();
        assertEquals("正在获取位置信息", label());
    }

    @Test
    public void urlRulesSwitchTabsBlockOrOpenAPage() throws Exception {
        // The rule is added to the server's home rules before openMain, so the fetched config
        // contains it with action "-1".
        BackendServer.data.getJSONObject("config").getJSONObject("interceptRule").getJSONArray("home")
                .put(new JSONObject().put("intercept", "/blocked").put("action", "-1"));
        openMain();
        android.webkit.WebView inner = inner(home.webView);
        // A cart URL is consumed and switches to the cart tab, while the home page stays HZ.
        assertTrue(client(home.webView).shouldOverrideUrlLoading(inner, "https://shop.example/wsctrade/cart?kdt_id=1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(main.cartFragment, main.currentFragment);
        assertEquals(HZ, loaded(home.webView));

        // Blocked and user-centre URLs are also consumed, yet start nothing, keep the current tab
        // and leave the web view alive.
        assertTrue(client(home.webView).shouldOverrideUrlLoading(inner, "https://shop.example/blocked"));
        assertTrue(client(home.webView).shouldOverrideUrlLoading(inner, "https://shop.example/v2/showcase/usercenter"));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertSame(main.cartFragment, main.currentFragment);
        assertFalse(shadowOf(inner).wasDestroyCalled());

        // Any other shop URL opens in WebActivity.
        assertTrue(client(home.webView).shouldOverrideUrlLoading(inner, "https://shop.example/v2/goods/1"));
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());

        // a user-centre link closes the web page
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        YZWebView browser = ((WebviewFragment) web.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).browser;
        // Inside WebActivity's own web view, a user-centre link finishes the page.
        assertTrue(client(browser).shouldOverrideUrlLoading(inner(browser), "https://shop.example/v2/showcase/usercenter?kdt_id=1"));
        assertTrue(web.isFinishing());
    }

    @Test
    public void categoryAndCartLoadOnShowAndTheCartReloadsAfterAnAdd() throws Exception {
        openMain();
        main.navigationView.setSelectedPos(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The category tab loads its page only once it is first shown.
        assertEquals("https://shop.example/v2/showcase/feature?alias=category", loaded(main.classifyFragment.webView));

        main.navigationView.setSelectedPos(2);
        shadowOf(Looper.getMainLooper()).idle();
        YZWebView cart = main.cartFragment.webView;
        assertEquals("https://shop.example/wsctrade/cart?kdt_id=YOUR_KDT_ID", loaded(cart));

        main.navigationView.setSelectedPos(0);
        // addToCart while the cart is hidden does not reload it; the reload happens once, when the
        // cart is shown again.
        ObserverManager.post("addToCart", null, null);
        assertEquals(0, shadowOf(inner(cart)).getReloadInvocations());
        main.navigationView.setSelectedPos(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(inner(cart)).getReloadInvocations());
    }
}
