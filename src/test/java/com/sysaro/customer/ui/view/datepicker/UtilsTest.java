/*
 * Checks Utils.getLunarDate on fixed solar dates. Each answer holds the lunar year, month and day
 * labels.
 */
package com.sysaro.customer.ui.view.datepicker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void lunarDatesOfKnownSolarDates() {
        // The cases straddle a lunar new year, both edges of the 2020 leap fourth month and other
        // leap months, so month lengths and leap placement are exercised.
        assertArrayEquals(new String[]{"己亥年", "腊月", "三十"}, Utils.getLunarDate(2020, 1, 24));
        assertArrayEquals(new String[]{"庚子年", "正月", "初一"}, Utils.getLunarDate(2020, 1, 25));
        assertArrayEquals(new String[]{"庚子年", "四月", "三十"}, Utils.getLunarDate(2020, 5, 22));
        assertArrayEquals(new String[]{"庚子年", "闰四月", "初一"}, Utils.getLunarDate(2020, 5, 23));
        assertArrayEquals(new String[]{"庚子年", "五月", "初一"}, Utils.getLunarDate(2020, 6, 21));
        assertArrayEquals(new String[]{"癸卯年", "闰二月", "廿九"}, Utils.getLunarDate(2023, 4, 19));
        assertArrayEquals(new String[]{"甲午年", "正月", "初一"}, Utils.getLunarDate(1954, 2, 3));
        assertArrayEquals(new String[]{"丁卯年", "闰六月", "初一"}, Utils.getLunarDate(1987, 7, 26));
        // 1900-01-31 is the first date converted. The day before it, and a date in 2101, return
        // null and mark the supported range.
        assertArrayEquals(new String[]{"庚子年", "正月", "初一"}, Utils.getLunarDate(1900, 1, 31));
        assertNull(Utils.getLunarDate(1900, 1, 30));
        assertNull(Utils.getLunarDate(2101, 1, 29));
    }
}
