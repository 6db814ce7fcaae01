/*
 * Runs OrderActivity and its OrderFragment tabs against a BackendServer. It covers the rows each
 * tab lists, the tab highlight, paging and pull-to-refresh, the empty view, and what each row
 * button, tap and long press does. Each test logs in through LoginHelper, starts OrderActivity
 * from a bare host activity and builds the started intent into a running activity; shown(int) then
 * waits for a tab's first page. Scrolling and loading repost work, so waiting goes through until,
 * which advances the clock one 16 ms frame at a time and runs queued tasks. Tests change
 * BackendServer.data through order() to alter what later requests return.
 */
package com.sysaro.customer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.sysaro.customer.API;
import com.sysaro.customer.App;
import com.sysaro.customer.R;
import com.sysaro.customer.helper.LoginHelper;
import com.sysaro.customer.interfaces.OnResultCallback;
import com.sysaro.customer.js.CustomerJS;
import com.sysaro.customer.model.User;
import com.sysaro.customer.ui.activity.OrderActivity;
import com.sysaro.customer.ui.activity.WebActivity;
import com.sysaro.customer.ui.fragment.OrderFragment;
import com.sysaro.customer.ui.fragment.WebviewFragment;
import com.sysaro.customer.ui.view.BaseOrderItem;
import com.sysaro.customer.ui.view.GoodsSingleItem;
import com.sysaro.customer.ui.view.OrderMultipleItem;
import com.sysaro.customer.ui.view.OrderSingleItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** The order list and its row actions against the backend stand-in (user 1 has 12 orders). */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    /**
     * host only starts activities; orders is the OrderActivity built from the intent the host
     * recorded.
     */
    private Activity host;
    private OrderActivity orders;

    @Before
    public void setUp() throws Exception {
        BackendServer.start(new URL(API.base).getPort());
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
        LoginHelper.clearLogin(App.instance);
    }

    /** Runs the main looper frame by frame (scrollers repost themselves) until done, at most 5 s. */
    static void until(BooleanSupplier done) throws InterruptedException {
        // 300 frames of 16 ms is about 5 s of looper time; the assertion after the loop turns a
        // timeout into a failure instead of letting the test go on.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) frame();
        assertTrue(done.getAsBoolean());
    }

    static void frame() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // The real sleep gives network threads time to answer, while advancing the clock by one
        // frame lets delayed posts such as scroller steps come due.
        Thread.sleep(10);
        ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        // Runs at most 100 tasks per frame, so work that keeps reposting itself cannot spin
        // forever inside one frame.
        for (int n = 0; n < 100 && !main.isIdle(); n++) main.runOneTask();
    }

    /** A slow finger drag (no fling) over v from y0 to y1. */
    static void drag(View v, float y0, float y1) {
        // Sends a down, then 20 moves 50 ms apart that each cover a twentieth of the distance (170
        // px each for 400 to -3000), then an up a full second after the last move, which leaves
        // little velocity for a fling.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        for (int i = 1; i <= 20; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 20, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 100, y1, 0));
    }

    /**
     * Logs in with a password and waits for success; onFailed does nothing, so a failed login ends
     * in until's assertion after about 5 s.
     */
    static void login(String phone, String pass) throws InterruptedException {
        boolean[] done = {false};
        LoginHelper.login(phone, "86", "1", pass, new OnResultCallback<User>() {
            public void onSuccess(User user) {
                done[0] = true;
            }

            public void onFailed() {
            }
        });
        until(() -> done[0]);
    }

    /**
     * Every open signs in as the first user, whose backend data holds the orders the tests expect.
     */
    private OrderFragment open(String tab) throws InterruptedException {
        login("13800000001", "abc123");
        OrderActivity.start(host, tab);
        // OrderActivity.start only records an intent on the host, so the intent is taken from the
        // shadow and built into a running activity.
        orders = Robolectric.buildActivity(OrderActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // -1 keeps whichever tab the activity selected from its tab argument.
        return shown(-1);
    }

    /** The fragment of tab pos (-1: the current one) once its first page arrived. */
    private OrderFragment shown(int pos) throws InterruptedException {
        if (pos >= 0) orders.viewPager.setCurrentItem(pos);
        int p = pos >= 0 ? pos : orders.viewPager.getCurrentItem();
        for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
            // Fragments are matched by their pos argument, not by their order in the list, since
            // the manager can hold fragments of several tabs.
            if (f.getArguments().getInt("pos") == p) {
                OrderFragment order = (OrderFragment) f;
                // Waits for a finished load with at least one order; a tab whose first page is
                // empty would time out here.
                until(() -> !order.loading && !order.orders.isEmpty());
                return order;
            }
        }
        throw new AssertionError("no tab " + p);
    }

    /**
     * Scrolls first because the list only lays out rows near the visible area, and
     * findViewHolderForAdapterPosition stays null until row i is bound.
     */
    private static BaseOrderItem row(OrderFragment f, int i) throws InterruptedException {
        f.listView.scrollToPosition(i);
        until(() -> f.listView.findViewHolderForAdapterPosition(i) != null);
        return (BaseOrderItem) f.listView.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Views that are not visible read as "-", so a row's summary also shows which fields and
     * buttons are hidden.
     */
    private static String text(View root, int id) {
        View v = root.findViewById(id);
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "-";
    }

    /**
     * Joins shop, order number, state, goods count, price, creation time and the left and right
     * button labels with "|", giving one string per row to compare.
     */
    private static String shown(BaseOrderItem row) {
        return text(row, R.id.shop_name) + "|" + text(row, R.id.order_id) + "|" + text(row, R.id.order_state)
                + "|" + text(row, R.id.goods_num_text) + "|" + text(row, R.id.order_price) + "|"
                + text(row, R.id.order_create_time) + "|" + text(row, R.id.left) + "|" + text(row, R.id.right);
    }

    /**
     * Finds an order in the first user's backend data by its orderId and throws an AssertionError
     * naming the id if absent; changes to the returned object alter what the server sends from
     * then on.
     */
    private static JSONObject order(String id) throws Exception {
        JSONArray list = BackendServer.data.getJSONArray("users").getJSONObject(0).getJSONArray("orders");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getJSONObject("orderInfo").getString("orderId").equals(id)) return list.getJSONObject(i);
        }
        throw new AssertionError(id);
    }

    /**
     * Takes the next activity started from the order screen, checks it is WebActivity and returns
     * the url extra it was given.
     */
    private String nextPage() {
        Intent next = shadowOf(orders).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("url");
    }

    @Test
    public void eachTabListsItsOrdersAndEachRowShowsItsValues() throws Exception {
        OrderFragment waitPay = open("waitPay");
        // The waitPay argument selects the second tab, index 1.
        assertEquals(1, orders.viewPager.getCurrentItem());
        assertEquals(3, waitPay.orders.size());
        BaseOrderItem single = row(waitPay, 0);
        assertEquals("示例商城|订单编号：E20190612001012|待付款|共1件|￥59.90|2019-06-12 10:52:00|取消|付款", shown(single));
        GoodsSingleItem goods = ((OrderSingleItem) single).goodsItem;
        assertEquals("有机大米 5kg|规格：5kg 袋装|￥59.90|x1", goods.goodsName.getText() + "|" + goods.specification.getText()
                + "|" + goods.price.getText() + "|" + goods.quantity.getText());
        OrderMultipleItem multiple = (OrderMultipleItem) row(waitPay, 1);
        assertEquals("示例商城|订单编号：E20190608001008|待付款|共4件|￥183.70|2019-06-08 10:48:00|取消|付款", shown(multiple));
        assertEquals(3, multiple.listView.getAdapter().getItemCount());

        // Per tab from 0 to 4: the expected number and state of the first row, and its left and
        // right button labels, "-" for a hidden button; tabs 0 and 1 both start with the newest
        // order, which awaits payment.
        String[] firstRows = {"E20190612001012|待付款", "E20190612001012|待付款", "E20190611001011|待发货", "E20190610001010|待收货", "E20190609001009|已完成"};
        String[] buttons = {"取消|付款", "取消|付款", "查看进度|-", "查看物流|-", "-|评价"};
        for (int tab = 0; tab < 5; tab++) {
            OrderFragment f = shown(tab);
            // First-page sizes per tab: 10 on tab 0, where the other two of the user's 12 orders
            // arrive only with the next page, and 3, 2, 2, 2 on the others.
            assertEquals(new int[]{10, 3, 2, 2, 2}[tab], f.orders.size());
            String first = shown(row(f, 0));
            // The row text is passed as the message so a failure shows what the row displayed.
            assertTrue(first, first.contains(firstRows[tab]) && first.endsWith(buttons[tab]));
        }
    }

    @Test
    public void turningThePageMovesTheTabHighlight() throws Exception {
        open("waitPay");
        shown(3);
        // Changing the page in code must also move the tab highlight, without any tap on a tab.
        assertEquals(3, orders.tabLayout.getCurrentSelectedPos());
        assertTrue(orders.tabLayout.getTabView(3).isSelected() && !orders.tabLayout.getTabView(1).isSelected());
    }

    @Test
    public void scrollingNearTheEndLoadsTheNextPageAndPullingRefreshes() throws Exception {
        // A null tab opens the tab with all orders, as its size of 10 shows.
        OrderFragment all = open(null);
        assertEquals(10, all.orders.size());
        // Dragging from 400 to -3000 scrolls to the end of the first page, which loads the second;
        // its last order is the oldest one.
        drag(all.listView, 400, -3000);
        until(() -> all.orders.size() == 12);
        assertEquals("E20190601001001", all.orders.get(11).getOrderId());

        // Cancels order 1012 on the server only, so the list changes only once a refresh reloads
        // it.
        order("1012").getJSONObject("orderInfo").put("orderStatus", "-2");
        // Scrolls back to the top so the pull below starts from the first row.
        row(all, 0);
        drag(all.refreshLayout, 100, 700);
        until(() -> "已取消".equals(all.orders.get(0).getStatusText()));
        // After the refresh the list holds a single page of 10 again, and the cancelled order
        // shows neither button.
        assertEquals(10, all.orders.size());
        assertEquals("示例商城|订单编号：E20190612001012|已取消|共1件|￥59.90|2019-06-12 10:52:00|-|-", shown(row(all, 0)));
    }

    @Test
    public void aUserWithoutOrdersSeesTheEmptyView() throws Exception {
        // The second user has no orders, so shown(int) cannot be used here: it waits for a
        // non-empty list.
        login("13800000002", "pass456");
        OrderActivity.start(host, "all");
        orders = Robolectric.buildActivity(OrderActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Takes the first fragment the manager holds, the one for the opened tab.
        OrderFragment all = (OrderFragment) orders.getSupportFragmentManager().getFragments().get(0);
        until(() -> all.emptyContainer.getVisibility() == View.VISIBLE);
        assertTrue(all.orders.isEmpty());
    }

    @Test
    public void cancelAsksFirstThenCancelsAndReloads() throws Exception {
        OrderFragment waitPay = open("waitPay");
        row(waitPay, 0).leftButton.performClick();
        // Closing the confirm dialog with cancel must leave order 1012 in status "1" on the
        // server.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1", order("1012").getJSONObject("orderInfo").getString("orderStatus"));

        row(waitPay, 0).leftButton.performClick();
        // Confirming cancels it: the server status becomes "-2" and the tab reloads with two
        // orders, the next one first.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        until(() -> waitPay.orders.size() == 2);
        assertEquals("-2", order("1012").getJSONObject("orderInfo").getString("orderStatus"));
        assertEquals("E20190608001008", waitPay.orders.get(0).getOrderId());
    }

    @Test
    public void buttonsOpenPayQueryAndCommentPagesAndCommentOkReloads() throws Exception {
        OrderFragment waitPay = open("waitPay");
        // Right on an unpaid row opens the payment page; left on the first rows of tabs 2 and 3
        // opens their order query pages.
        row(waitPay, 0).rightButton.performClick();
        assertEquals("https://cashier.youzan.com/pay/wsctrade_pay?order_no=E20190612001012&kdt_id=YOUR_KDT_ID", nextPage());
        row(shown(2), 0).leftButton.performClick();
        assertEquals("https://m.shop.example/Order/OrderQuery/listOrderQuery?orderNo=E20190611001011", nextPage());
        row(shown(3), 0).leftButton.performClick();
        assertEquals("https://m.shop.example/Order/OrderQuery/listOrderQuery?orderNo=E20190610001010", nextPage());

        OrderFragment waitEvaluation = shown(4);
        row(waitEvaluation, 0).rightButton.performClick();
        // The comment page is built into a running WebActivity so its WebView and the Customer
        // JavaScript bridge exist.
        Intent comment = shadowOf(orders).getNextStartedActivity();
        assertEquals("https://shop.example/v2/trade/comment?order_no=E20190609001009", comment.getStringExtra("url"));
        WebActivity page = Robolectric.buildActivity(WebActivity.class, comment).setup().get();
        WebviewFragment web = (WebviewFragment) page.getSupportFragmentManager().getFragments().get(0);
        // The bridge object is taken from the shadow WebView under the name Customer, the name the
        // page calls it by.
        CustomerJS js = (CustomerJS) shadowOf((android.webkit.WebView) web.browser.getView()).getJavascriptInterface("Customer");

        // Changes order 1009's comment data on the server before the callback, so the reload
        // returns one order fewer, leaving 1003.
        order("1009").getJSONObject("comment").put("showButton", "1");
        // commentOK runs on a separate thread, as calls from page JavaScript arrive off the main
        // thread; join waits for the call and until then waits for the reload it causes.
        Thread bridge = new Thread(js::commentOK);
        bridge.start();
        bridge.join();
        until(() -> waitEvaluation.orders.size() == 1);
        assertEquals("E20190603001003", waitEvaluation.orders.get(0).getOrderId());
    }

    @Test
    public void tapOpensTheOrderPageOrToastsAndLongPressCopiesTheNumber() throws Exception {
        // Empties the order URL of 1008 before the list loads, so its row has no detail page to
        // open.
        order("1008").getJSONObject("orderInfo").put("orderUrl", "");
        OrderFragment waitPay = open("waitPay");
        row(waitPay, 0).performClick();
        assertEquals("https://shop.example/v2/trade/order/detail?order_no=E20190612001012", nextPage());
        row(waitPay, 1).performClick();
        // Tapping that row shows a toast instead of starting an activity.
        assertEquals("该订单暂不支持查看详情页", ShadowToast.getTextOfLatestToast());

        // performLongClick returns true only when the long press was handled; here that copies the
        // order number to the clipboard and shows a toast.
        assertTrue(row(waitPay, 1).orderId.performLongClick());
        ClipboardManager clipboard = (ClipboardManager) orders.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("E20190608001008", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }
}
