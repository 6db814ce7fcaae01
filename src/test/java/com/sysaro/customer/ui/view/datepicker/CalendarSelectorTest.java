/*
 * Opens a CalendarSelector popup twice, once moving from solar to lunar mode and once from lunar
 * to solar, and checks the map the selector hands its callback on each confirm. date builds an
 * expected map with string year, month, day and isLunar entries. answers collects every callback
 * in order.
 */
package com.sysaro.customer.ui.view.datepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalendarSelectorTest {

    private static Map<String, String> date(String year, String month, String day, String isLunar) {
        Map<String, String> map = new HashMap<>();
        map.put("year", year);
        map.put("month", month);
        map.put("day", day);
        map.put("isLunar", isLunar);
        return map;
    }

    @Test
    public void answersTheChosenDateInLunarAndSolarMode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = new View(activity);
        // The popup is shown against the anchor, so the anchor is attached as the content view
        // first.
        activity.setContentView(anchor);
        List<Map<String, String>> answers = new ArrayList<>();
        CalendarSelector selector = new CalendarSelector(activity, 0, answers::add);

        selector.setDate(false, 2020, 5, 23);
        selector.show(anchor);
        assertTrue(selector.isShowing());
        // Solar 2020-05-23 is the first day of the leap fourth lunar month. The month picker
        // therefore shows that leap label and the day picker sits at 1. Moving the day to 2 and
        // confirming answers 2020-5-24 with isLunar true.
        selector.lunarButton.performClick();
        assertEquals(2020, selector.yearPicker.getValue());
        assertEquals("闰四月", selector.monthPicker.getDisplayedValues()[selector.monthPicker.getValue()]);
        assertEquals(1, selector.dayPicker.getValue());
        selector.dayPicker.setValue(2);
        selector.sureView.performClick();
        assertFalse(selector.isShowing());

        // The first argument picks the mode the popup opens in. 2020-2-29 opens on the lunar
        // second month, and switching to solar puts the month picker back at 2. The answer is the
        // same date with isLunar false.
        selector.setDate(true, 2020, 2, 29);
        selector.show(anchor);
        assertEquals("二月", selector.monthPicker.getDisplayedValues()[selector.monthPicker.getValue()]);
        selector.solarButton.performClick();
        assertEquals(2, selector.monthPicker.getValue());
        selector.sureView.performClick();

        List<Map<String, String>> expected = new ArrayList<>();
        expected.add(date("2020", "5", "24", "true"));
        expected.add(date("2020", "2", "29", "false"));
        assertEquals(expected, answers);
    }
}
