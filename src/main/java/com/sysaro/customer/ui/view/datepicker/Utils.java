/*
 * Converts between solar and lunar dates by counting days. A solar date becomes a day number since
 * 1970-01-01 through a UTC calendar. Lunar dates are walked month by month from the lunar new year
 * of MIN_YEAR, using the month lengths packed in LUNAR_INFO. getMonthCount and getLunarMonthDays
 * read that table, and every other method builds on them; getLunarMonthNames labels the month
 * indexes. A lunar year below MIN_YEAR or above MAX_YEAR indexes outside the table, so callers
 * keep years inside that range.
 */
package com.sysaro.customer.ui.view.datepicker;

import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Chinese lunar calendar for the lunar years 1900 to 2100 (solar 1900-01-31 to 2101-01-28).
 * A lunar date is held as {year, month index, day}: the month index counts the months of that
 * lunar year in order from 0, a leap month included (in a year with 闰四月, index 4 is 闰四月).
 */
public class Utils {
    public static final int MIN_YEAR = 1900;
    public static final int MAX_YEAR = 2100;

    /**
     * One entry per lunar year from MIN_YEAR: bits 0-3 the number of the leap month (0 for none),
     * bit 4 + i set when month index i has 30 days (else 29).
     */
    private static final int[] LUNAR_INFO = {
            0x16d28, 0x07520, 0x0ea50, 0x164a5, 0x064b0, 0x0a9b0, 0x15564, 0x056a0, 0x0b590, 0x17522,
            0x07520, 0x1b256, 0x0b250, 0x0a4b0, 0x14ab5, 0x02ad0, 0x056b0, 0x0b692, 0x0da90, 0x1d927,
            0x0e920, 0x0d250, 0x1a4d5, 0x0a560, 0x02b60, 0x15b54, 0x06d40, 0x0ea90, 0x1e922, 0x0e920,
            0x0d266, 0x052b0, 0x0a570, 0x12b65, 0x0b5a0, 0x06d40, 0x0ec93, 0x07490, 0x16937, 0x0a930,
            0x052b0, 0x0a5b6, 0x0aad0, 0x056a0, 0x1b554, 0x0ba40, 0x0b490, 0x1a932, 0x0a950, 0x152d7,
            0x05360, 0x0aad0, 0x15aa5, 0x05b20, 0x0da50, 0x1d4a3, 0x0d4a0, 0x0a958, 0x0a970, 0x05560,
            0x0ab56, 0x0ad50, 0x06d20, 0x0ea54, 0x0ea50, 0x064a0, 0x0c973, 0x0a9b0, 0x155a7, 0x056a0,
            0x0b690, 0x17525, 0x0b520, 0x0b250, 0x164b4, 0x0a4b0, 0x14ab8, 0x02ad0, 0x056d0, 0x0b696,
            0x0da90, 0x0d920, 0x1d254, 0x0d250, 0x1a4da, 0x0a560, 0x02b60, 0x05b56, 0x06d50, 0x0ea90,
            0x1e925, 0x0e920, 0x0d260, 0x0a563, 0x0a570, 0x14d68, 0x035a0, 0x06d50, 0x16c95, 0x07490,
            0x06930, 0x152b4, 0x052b0, 0x0a5b0, 0x155a2, 0x056a0, 0x1b557, 0x0ba40, 0x0b490, 0x1a935,
            0x0a950, 0x052d0, 0x0aad4, 0x0ab50, 0x15aa9, 0x05d20, 0x0da50, 0x1d4a6, 0x0d4a0, 0x0c950,
            0x152e4, 0x05560, 0x0ab50, 0x15b22, 0x06d20, 0x0ea56, 0x07250, 0x064b0, 0x0c975, 0x0cab0,
            0x055a0, 0x0ad63, 0x0b690, 0x1752b, 0x0b520, 0x0b250, 0x1a4b6, 0x0a4b0, 0x04ab0, 0x055b5,
            0x05ad0, 0x0b6a0, 0x1b522, 0x0d920, 0x1d257, 0x0d250, 0x0a550, 0x14ad5, 0x04b60, 0x05b50,
            0x0daa3, 0x0ec90, 0x1e928, 0x0e920, 0x0d260, 0x0a566, 0x0a570, 0x04d60, 0x06d54, 0x07550,
            0x07490, 0x0e933, 0x06930, 0x152b7, 0x052b0, 0x0a5b0, 0x155a5, 0x056a0, 0x0b650, 0x174a4,
            0x0b4a0, 0x1a958, 0x0a950, 0x052d0, 0x0aad6, 0x0ab50, 0x05aa0, 0x0ba54, 0x0da50, 0x0d4a0,
            0x1c953, 0x0c960, 0x194e7, 0x05560, 0x0ab50, 0x15b25, 0x06d20, 0x0ea50, 0x0e4a4, 0x068b0,
            0x0c978, 0x04ab0, 0x055b0, 0x0ad66, 0x0b6a0, 0x07520, 0x17254, 0x0b450, 0x0a8b0, 0x149b2,
            0x04ab0
    };

    /** Days from 1970-01-01 to 正月初一 of lunar year MIN_YEAR (1900-01-31). */
    private static final int FIRST_NEW_YEAR = -25537;

    public static final String[] MONTH_NAMES = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    public static final String[] DAY_NAMES = {"初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八", "初九", "初十",
            "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十",
            "廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十"};
    /**
     * There are ten stems and twelve branches, and each year takes one of each, so the year names
     * repeat every 60 years.
     */
    private static final String STEMS = "甲乙丙丁戊己庚辛壬癸";
    private static final String BRANCHES = "子丑寅卯辰巳午未申酉戌亥";

    /**
     * The lunar date of a solar date: [0] the year ("庚子年"), [1] the month ("正月", "闰四月"),
     * [2] the day ("初一"). Null outside the table's range.
     */
    public static String[] getLunarDate(int year, int month, int day) {
        int[] lunar = solarToLunar(year, month, day);
        if (lunar == null) {
            return null;
        }
        // Year 4 is taken as the first stem and branch. For example, 1900 gives 1896 % 10 = 6 (庚)
        // and 1896 % 12 = 0 (子), which is 庚子年. Years from MIN_YEAR up keep both indexes
        // non-negative.
        int stem = (lunar[0] - 4) % 10;
        int branch = (lunar[0] - 4) % 12;
        return new String[]{"" + STEMS.charAt(stem) + BRANCHES.charAt(branch) + "年",
                getLunarMonthNames(lunar[0])[lunar[1]], DAY_NAMES[lunar[2] - 1]};
    }

    /** {lunar year, month index, day} of a solar date (month 1-12), or null outside the range. */
    public static int[] solarToLunar(int year, int month, int day) {
        // This counts days since the table's first 正月初一. Solar 1900-01-31 gives 0 and becomes
        // {1900, 0, 1}; 1900-02-01 gives 1, which is day 2.
        int offset = toEpochDay(year, month, day) - FIRST_NEW_YEAR;
        if (offset < 0) {
            return null;
        }
        // Each month's length is subtracted in order until the remainder fits inside one month. A
        // date past the last month of MAX_YEAR falls out of the loop and returns null.
        for (int y = MIN_YEAR; y <= MAX_YEAR; y++) {
            int months = getMonthCount(y);
            for (int i = 0; i < months; i++) {
                int days = getLunarMonthDays(y, i);
                if (offset < days) {
                    return new int[]{y, i, offset + 1};
                }
                offset -= days;
            }
        }
        return null;
    }

    /** {year, month (1-12), day} of a lunar date given as year, month index and day. */
    public static int[] lunarToSolar(int year, int monthIndex, int day) {
        // The count starts day - 1 days after the first new year, then adds the lengths of all
        // earlier lunar years and of the earlier months of the same year. {1900, 0, 1} adds
        // nothing and gives 1900-01-31.
        int epochDay = FIRST_NEW_YEAR + day - 1;
        for (int y = MIN_YEAR; y < year; y++) {
            for (int i = 0; i < getMonthCount(y); i++) {
                epochDay += getLunarMonthDays(y, i);
            }
        }
        for (int i = 0; i < monthIndex; i++) {
            epochDay += getLunarMonthDays(year, i);
        }
        // The day number becomes milliseconds at midnight UTC and is read back in UTC, so no time
        // zone shifts the date. Multiplying by a long keeps the product from overflowing int.
        GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(epochDay * 86400000L);
        return new int[]{calendar.get(GregorianCalendar.YEAR), calendar.get(GregorianCalendar.MONTH) + 1,
                calendar.get(GregorianCalendar.DAY_OF_MONTH)};
    }

    /** The month names of a lunar year in order, e.g. "四月", "闰四月", "五月". */
    public static String[] getLunarMonthNames(int year) {
        // With leap = 4, indexes 0-3 are 正月 to 四月 and index 4 is 闰四月, named after the month before
        // it (MONTH_NAMES[3]). Indexes 5-12 use MONTH_NAMES[i - 1] and end with 腊月.
        int leap = LUNAR_INFO[year - MIN_YEAR] & 0xf;
        String[] names = new String[getMonthCount(year)];
        for (int i = 0; i < names.length; i++) {
            if (leap == 0 || i < leap) {
                names[i] = MONTH_NAMES[i] + "月";
            } else if (i == leap) {
                names[i] = "闰" + MONTH_NAMES[i - 1] + "月";
            } else {
                names[i] = MONTH_NAMES[i - 1] + "月";
            }
        }
        return names;
    }

    public static int getLunarMonthDays(int year, int monthIndex) {
        // Month index 0 tests bit 0x10, and index 12 (the last month of a year with a leap month)
        // tests bit 0x10000.
        return (LUNAR_INFO[year - MIN_YEAR] & (0x10 << monthIndex)) != 0 ? 30 : 29;
    }

    public static int getSolarMonthDays(int year, int month) {
        // Calendar months are 0-based, hence month - 1; for example (2000, 2) gives 29.
        return new GregorianCalendar(year, month - 1, 1).getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
    }

    private static int getMonthCount(int year) {
        // Any leap month number makes the year 13 months long.
        return (LUNAR_INFO[year - MIN_YEAR] & 0xf) == 0 ? 12 : 13;
    }

    private static int toEpochDay(int year, int month, int day) {
        GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // clear() zeroes the time fields, so the milliseconds are an exact multiple of a day and
        // the division is exact for dates before 1970 too.
        calendar.clear();
        calendar.set(year, month - 1, day);
        return (int) (calendar.getTimeInMillis() / 86400000L);
    }
}
