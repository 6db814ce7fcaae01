/*
 * Opens every screen through the same static start method the app itself uses, then checks that
 * each one shows its first view. The open helper runs a starter against a blank host activity and
 * takes the intent that starter queued. It asserts the intent targets the expected class, then
 * builds that activity from the same intent, so the screen sees exactly the extras the start
 * method set. An in-process backend listens on the port of API.base for the length of each test.
 * Screens that are not opened through a start method, such as splash, permissions and the WeChat
 * entry, are built directly.
 */
package com.sysaro.customer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.sysaro.customer.API;
import com.sysaro.customer.R;
import com.sysaro.customer.ui.activity.LoginActivity;
import com.sysaro.customer.ui.activity.MainActivity;
import com.sysaro.customer.ui.activity.OrderActivity;
import com.sysaro.customer.ui.activity.SelectCityActivity;
import com.sysaro.customer.ui.activity.SplashActivity;
import com.sysaro.customer.ui.activity.UserActivity;
import com.sysaro.customer.ui.activity.WebActivity;
import com.sysaro.customer.ui.fragment.main.ClassifyFragment;
import com.sysaro.customer.ui.fragment.main.HomeFragment;
import com.sysaro.customer.ui.fragment.main.MyFragment;
import com.sysaro.customer.ui.fragment.main.ShoppingCarFragment;
import com.sysaro.customer.ui.fragment.user.SettingFragment;
import com.sysaro.customer.ui.fragment.user.UserInfoFragment;
import com.sysaro.customer.ui.permissions.PermissionsActivity;
import com.sysaro.customer.ui.view.navigation.NavigationView;
import com.sysaro.customer.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

import backend.BackendServer;

/**
 * Each screen opens the way the app opens it and shows its first view.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Application app;
    /**
     * Plain activity passed as the context to every start method, so its shadow records the
     * intents they queue.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // The backend must be up before any screen is created, and its port comes from API.base so
        // the app's requests reach it.
        BackendServer.start(new URL(API.base).getPort());
        app = RuntimeEnvironment.getApplication();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    /** Builds the activity the starter asked Android for, as Android would. */
    private <T extends Activity> T open(Class<T> type, Runnable starter) {
        // The starter must queue a start on host; getNextStartedActivity consumes it, so a starter
        // that starts nothing leaves intent null and the assert below throws.
        starter.run();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the captured intent keeps the extras the start method put into it.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Running posted main-thread work attaches fragments before the caller looks for them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Returns whatever fragment occupies the container, or null if none is attached.
     */
    private static Fragment shown(FragmentActivity activity, int containerId) {
        return activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    @Test
    public void launcherAndPermissionScreensOpen() {
        // The launcher intent gives the splash the same action and categories a real launch would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertNotNull(splash.findViewById(R.id.logo_layout));

        PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        assertNotNull(permissions.permissionsManager);
    }

    @Test
    public void mainScreenSelectsEachTab() {
        MainActivity main = open(MainActivity.class, () -> MainActivity.start(host));
        NavigationView nav = main.findViewById(R.id.navigation_view);
        Class<?>[] tabs = {HomeFragment.class, ClassifyFragment.class, ShoppingCarFragment.class, MyFragment.class};
        // Walks from the last tab down to index 0, so each selection moves away from the tab
        // chosen just before.
        for (int i = tabs.length - 1; i >= 0; i--) {
            nav.setSelectedPos(i);
            shadowOf(Looper.getMainLooper()).idle();
            // After the looper runs, currentFragment must be the selected tab's fragment, shown
            // and with its view created.
            Fragment current = main.currentFragment;
            assertEquals(tabs[i], current.getClass());
            assertFalse(current.isHidden());
            assertNotNull(current.getView());
        }
    }

    @Test
    public void accountScreensOpen() {
        LoginActivity login = open(LoginActivity.class, () -> LoginActivity.start(host));
        assertNotNull(shown(login, R.id.fragment_container).getView());

        // The string extra chooses the hosted fragment: "setting" gives SettingFragment and
        // "userInfo" gives UserInfoFragment.
        UserActivity setting = open(UserActivity.class, () -> UserActivity.start(host, "setting"));
        assertTrue(shown(setting, R.id.fragment_container) instanceof SettingFragment);
        UserActivity info = open(UserActivity.class, () -> UserActivity.start(host, "userInfo"));
        assertTrue(shown(info, R.id.fragment_container) instanceof UserInfoFragment);

        // Any other key is rejected: the activity finishes itself and shows the toast checked
        // below.
        UserActivity unknown = open(UserActivity.class, () -> UserActivity.start(host, "other"));
        assertTrue(unknown.isFinishing());
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void orderCityWebAndWechatScreensOpen() {
        OrderActivity orders = open(OrderActivity.class, () -> OrderActivity.start(host, "waitSend"));
        // The order key sets the pager's first page, and "waitSend" must land on index 2.
        assertEquals(2, orders.viewPager.getCurrentItem());

        SelectCityActivity city = open(SelectCityActivity.class, () -> SelectCityActivity.start(host, "上海"));
        assertNotNull(shown(city, R.id.fragment_container).getView());

        WebActivity web = open(WebActivity.class, () -> WebActivity.start(host, "https://shop.example/page"));
        assertNotNull(shown(web, R.id.fragment_container).getView());

        // Built without an intent, WXEntryActivity has nothing to handle and must already be
        // finishing after setup.
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        assertTrue(wx.isFinishing());
    }
}
