/*
 * Fills a NavigationView with items whose target returns a fixed string and checks which listener
 * fires as positions are selected. item sets both the title and the target from one string, so the
 * trace names each item.
 */
package com.sysaro.customer.ui.view.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationViewTest {

    private static NavigationItemData item(String target) {
        NavigationItemData data = new NavigationItemData();
        data.setTitle(target);
        data.setTarget(() -> target);
        return data;
    }

    @Test
    public void selectsOneItemAndReportsAReselect() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NavigationView nav = new NavigationView(activity);
        List<String> calls = new ArrayList<>();
        nav.setOnNavigationItemSelectedListener(target -> calls.add("selected " + target.getTarget()));
        nav.setOnNavigationItemReselectedListener(target -> calls.add("reselected " + target.getTarget()));

        // setItems fires a select for its initial position, here mall. Selecting 2 fires a select,
        // and selecting 2 again fires a reselect instead. Only the current child is marked
        // selected.
        nav.setItems(Arrays.asList(item("home"), item("mall"), item("my")), 1);
        nav.setSelectedPos(2);
        nav.setSelectedPos(2);

        assertEquals(Arrays.asList("selected mall", "selected my", "reselected my"), calls);
        assertFalse(nav.getChildAt(1).isSelected());
        assertTrue(nav.getChildAt(2).isSelected());
        assertEquals("my", nav.getLastSelectedBindTarget().getTarget());

        // The null entry adds no child, yet position 2 still means cart, the third entry of the
        // given list.
        nav.setItems(Arrays.asList(item("home"), null, item("cart")), 2);
        assertEquals(2, nav.getChildCount());
        assertEquals("cart", nav.getLastSelectedBindTarget().getTarget());
        // A list holding only null leaves no children.
        nav.setItems(Arrays.asList((NavigationItemData) null), 0);
        assertEquals(0, nav.getChildCount());
    }
}
