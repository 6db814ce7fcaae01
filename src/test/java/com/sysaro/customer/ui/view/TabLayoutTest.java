/*
 * Records TabLayout's callbacks as a compact trace to check the order in which they fire when data
 * is set and when the same tab is clicked twice. Each callback appends a letter (S select, R
 * reselect, U unselect, C click), the position, and u when fromUser is true. The unselect entries
 * never record fromUser.
 */
package com.sysaro.customer.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabLayoutTest {

    @Test
    public void selectsReselectsAndUnselectsWithTheRightCallbacks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TabLayout<String> tabs = new TabLayout<>(activity);
        StringBuilder calls = new StringBuilder();
        tabs.setTabSelectedChangedCallback(new TabLayout.OnTabSelectedChangedCallback() {
            @Override
            public void onTabSelected(int position, View view, boolean fromUser) {
                calls.append("S").append(position).append(fromUser ? "u " : " ");
            }

            @Override
            public void onTabReselected(int position, View view, boolean fromUser) {
                calls.append("R").append(position).append(fromUser ? "u " : " ");
            }

            @Override
            public void onTabUnselected(int position, View view, boolean fromUser) {
                calls.append("U").append(position).append(" ");
            }
        });
        tabs.setOnTabClickCallback((position, v) -> calls.append("C").append(position).append(" "));

        tabs.setUpData(Arrays.asList("全部", "待付款", "待发货"));
        tabs.getTabView(2).performClick();
        tabs.getTabView(2).performClick();

        // setUpData selects tab 0 with no user flag and unselects 1 and 2. The first click on tab
        // 2 unselects 0 and 1, selects 2 and then reports the click. The second click on 2 again
        // unselects 0 and 1 but reports a reselect instead of a select.
        assertEquals("S0 U1 U2 U0 U1 S2u C2 U0 U1 R2u C2 ", calls.toString());
        assertEquals(2, tabs.getCurrentSelectedPos());
    }
}
