/*
 * Checks the "my" tab of MainActivity logged out and logged in, against a local BackendServer.
 * openMyTab launches MainActivity from a bare host activity, selects tab 3 through NavigationView
 * and keeps the fragment that becomes current. open clicks an entry and reduces the intent it
 * started to one string, so each destination is checked with a single equality. Logging in reuses
 * LoginScreensTest.login and await; tearDown destroys the activity, stops the server and clears
 * the login.
 */
package com.sysaro.customer.ui.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.sysaro.customer.ui.fragment.login.LoginScreensTest.await;
import static com.sysaro.customer.ui.fragment.login.LoginScreensTest.login;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.sysaro.customer.API;
import com.sysaro.customer.App;
import com.sysaro.customer.R;
import com.sysaro.customer.helper.LoginHelper;
import com.sysaro.customer.ui.activity.MainActivity;
import com.sysaro.customer.ui.view.dialog.ShareDialog;
import com.sysaro.customer.ui.view.navigation.NavigationView;
import com.sysaro.observer.ObserverManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;

import backend.BackendServer;

/** The "my" tab of the main screen, logged out and logged in, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {
    /**
     * Assigned only by openMyTab, which every test calls before tearDown destroys it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private NavigationView nav;
    private MyFragment my;

    @Before
    public void setUp() throws Exception {
        BackendServer.start(new URL(API.base).getPort());
    }

    @After
    public void tearDown() {
        controller.destroy();
        BackendServer.stop();
        LoginHelper.clearLogin(App.instance);
    }

    private void openMyTab() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MainActivity.start(host);
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(host).getNextStartedActivity());
        main = controller.setup().get();
        nav = main.findViewById(R.id.navigation_view);
        // The cast below fails if tab 3 does not show MyFragment.
        select(3);
        my = (MyFragment) main.currentFragment;
    }

    private void select(int tab) {
        // Idling lets the fragment switch commit before currentFragment is read.
        nav.setSelectedPos(tab);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks an entry and answers the activity it started (null when none) with its extra. */
    private String open(int id, String extra) {
        my.rootView.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        // null means the click started no activity, as with the cart entry, which only switches
        // tabs.
        if (started == null) return null;
        // An intent with no component, such as one built from a market URI, is named by its data
        // string, otherwise by the class name relative to the package; a missing extra prints as
        // "null".
        String type = started.getComponent() == null ? started.getDataString() : started.getComponent().getShortClassName();
        return type + (extra == null ? "" : " " + started.getStringExtra(extra));
    }

    private int visibility(int id) {
        return my.rootView.findViewById(id).getVisibility();
    }

    @Test
    public void loggedOutShowsTheLoginPromptAndLoginOnlyEntriesOpenLogin() {
        openMyTab();
        assertEquals(main.getString(R.string.login_and_regist), my.userNameView.getText().toString());
        // Logged out, both badges stay hidden.
        assertEquals(View.GONE, visibility(R.id.num_wait_pay));
        assertEquals(View.GONE, visibility(R.id.coupon_count));
        for (int id : new int[]{R.id.user_click_view, R.id.order_all_click, R.id.item_wait_pay, R.id.menu_coupon, R.id.menu_score}) {
            // Each of these entries needs a user, so logged out it starts LoginActivity; settings,
            // checked next, opens directly.
            assertEquals(".ui.activity.LoginActivity", open(id, null));
        }
        assertEquals(".ui.activity.UserActivity setting", open(R.id.menu_setting, "type"));
    }

    @Test
    public void loggedInShowsTheUserBadgesAndOpensEachEntry() throws Exception {
        // Adding 100 orders with status "1" to the first user pushes the wait-pay count past 99,
        // so the badge shows the capped "99+".
        JSONArray orders = BackendServer.data.getJSONArray("users").getJSONObject(0).getJSONArray("orders");
        for (int i = 0; i < 100; i++) {
            orders.put(new JSONObject().put("orderInfo", new JSONObject().put("orderId", "x" + i).put("orderSn", "x" + i).put("orderStatus", "1")));
        }
        login();
        openMyTab();
        assertEquals("小明", my.userNameView.getText().toString());
        // Both badges come from network replies, so they are awaited together; the avatar counts
        // as loaded once Glide has set its drawable.
        await(() -> "99+".equals(my.waitPayCountView.getText().toString()) && "3张".equals(my.couponCountView.getText().toString()));
        await(() -> my.avatarView.getDrawable() instanceof GlideDrawable);

        // Reselecting the tab fetches counts again, so the coupon badge follows the server, but
        // the name only changes after "userDataUpdate" is posted.
        BackendServer.data.getJSONArray("users").getJSONObject(0).put("couponNum", "5").put("nickName", "大明");
        select(0);
        select(3);
        await(() -> "5张".equals(my.couponCountView.getText().toString()));
        assertEquals("小明", my.userNameView.getText().toString());
        ObserverManager.post("userDataUpdate", null, LoginHelper.currentUser);
        select(0);
        select(3);
        await(() -> "大明".equals(my.userNameView.getText().toString()));

        assertEquals(".ui.activity.UserActivity userInfo", open(R.id.user_click_view, "type"));
        // The all-orders entry sets no tabType, so the extra prints as null.
        assertEquals(".ui.activity.OrderActivity null", open(R.id.order_all_click, "tabType"));
        assertEquals(".ui.activity.OrderActivity waitPay", open(R.id.item_wait_pay, "tabType"));
        assertEquals(".ui.activity.OrderActivity waitSend", open(R.id.item_wait_send, "tabType"));
        assertEquals(".ui.activity.OrderActivity sended", open(R.id.item_wait_receive, "tabType"));
        assertEquals(".ui.activity.OrderActivity waitEvaluation", open(R.id.item_wait_evaluate, "tabType"));
        assertTrue(open(R.id.item_refund_rights, "url").endsWith("/wsctrade/refund/list"));
        assertTrue(open(R.id.menu_coupon, "url").contains("/wscump/coupon/"));
        assertTrue(open(R.id.menu_address, "url").contains("/order/address/list"));
        // Rating opens the market page for this package through a data URI, not a component.
        assertEquals("market://details?id=" + main.getPackageName(), open(R.id.menu_score, null));
        assertEquals(".ui.activity.UserActivity setting", open(R.id.menu_setting, "type"));
        open(R.id.menu_share, null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        // The cart entry starts nothing but swaps the current fragment for ShoppingCarFragment.
        assertEquals(null, open(R.id.menu_shopcar, null));
        assertNotEquals(my, main.currentFragment);
        assertTrue(main.currentFragment instanceof ShoppingCarFragment);
    }
}
