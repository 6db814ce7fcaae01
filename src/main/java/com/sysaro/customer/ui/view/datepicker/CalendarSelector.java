/*
 * Builds a bottom popup with a bar holding 取消, a 公历/农历 switch and 确定, above three number pickers
 * for year, month and day. The pickers always show the date in the current form, but every date
 * passed in or out is solar. setDate and a form switch go through fill, which converts solar to
 * lunar with Utils when needed, and then update, which resets each picker's range before its
 * value. 确定 and the switch read the pickers back through getSolarDate. isLunar is the shared state
 * that tells fill, update and getSolarDate how to read the pickers. setDate is the call that first
 * fills them; the constructor gives the pickers no range or value.
 */
package com.sysaro.customer.ui.view.datepicker;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Date picker at the bottom of the anchor's window: year, month and day, in solar (公历) or lunar
 * (农历) form. 确定 answers the date as a solar date: year, month (1-12), day, and isLunar
 * ("true" when it was picked in lunar form).
 */
public class CalendarSelector extends PopupWindow {
    /**
     * 0: year, month and day, the one mode there is.
     */
    public int mode;
    public Callback callback;
    public boolean isLunar;
    public RadioButton solarButton;
    public RadioButton lunarButton;
    public NumberPicker yearPicker;
    public NumberPicker monthPicker;
    public NumberPicker dayPicker;
    public TextView sureView;

    public CalendarSelector(Activity activity, int mode, Callback callback) {
        super(activity);
        this.mode = mode;
        this.callback = callback;

        TextView cancelView = new TextView(activity);
        cancelView.setText("取消");
        cancelView.setPadding(40, 30, 40, 30);
        cancelView.setOnClickListener(v -> dismiss());
        sureView = new TextView(activity);
        sureView.setText("确定");
        sureView.setPadding(40, 30, 40, 30);
        // The date is read from the pickers before dismiss, and the callback runs only after the
        // popup is gone.
        sureView.setOnClickListener(v -> {
            int[] date = getSolarDate();
            Map<String, String> map = new HashMap<>();
            map.put("year", String.valueOf(date[0]));
            map.put("month", String.valueOf(date[1]));
            map.put("day", String.valueOf(date[2]));
            // isLunar records only the form the date was picked in; year, month and day are solar
            // in both forms. For example, lunar 正月初一 of 1900 arrives as year 1900, month 1, day
            // 31.
            map.put("isLunar", String.valueOf(isLunar));
            dismiss();
            this.callback.onSelected(map);
        });

        solarButton = new RadioButton(activity);
        solarButton.setText("公历");
        lunarButton = new RadioButton(activity);
        lunarButton.setText("农历");
        RadioGroup group = new RadioGroup(activity);
        group.setOrientation(RadioGroup.HORIZONTAL);
        group.setGravity(Gravity.CENTER);
        group.addView(solarButton);
        group.addView(lunarButton);
        // The date on the pickers is kept when the form changes.
        group.setOnCheckedChangeListener((g, id) -> {
            // setDate sets isLunar before it checks a button, so the check it causes finds no
            // change and the pickers are not converted a second time. A real switch reads the date
            // in the old form first, then flips isLunar, then fills the pickers in the new form.
            if (lunarButton.isChecked() != isLunar) {
                int[] date = getSolarDate();
                isLunar = lunarButton.isChecked();
                fill(date);
            }
        });

        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(cancelView);
        bar.addView(group, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(sureView);

        // Only year and month changes trigger update, since only they change the month list and
        // the day count. NumberPicker.setValue does not fire this listener, so update's own
        // setValue calls don't loop back here.
        NumberPicker.OnValueChangeListener onChange = (picker, oldVal, newVal) ->
                update(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
        yearPicker = new NumberPicker(activity);
        yearPicker.setOnValueChangedListener(onChange);
        monthPicker = new NumberPicker(activity);
        monthPicker.setOnValueChangedListener(onChange);
        dayPicker = new NumberPicker(activity);
        LinearLayout pickers = new LinearLayout(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        pickers.addView(yearPicker, params);
        pickers.addView(monthPicker, params);
        pickers.addView(dayPicker, params);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar);
        root.addView(pickers);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Focusable together with outside-touchable lets a touch outside the popup, or the back
        // key, dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /**
     * @param isLunar whether the pickers show the date in lunar form
     * @param month   the solar date's month, 1-12
     */
    public void setDate(boolean isLunar, int year, int month, int day) {
        this.isLunar = isLunar;
        (isLunar ? lunarButton : solarButton).setChecked(true);
        // month is solar 1-12 even when isLunar is true; fill converts it.
        fill(new int[]{year, month, day});
    }

    public void show(View anchor) {
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    /** Puts a solar date on the pickers in the current form; years outside 1901-2100 are clamped. */
    private void fill(int[] solar) {
        // This changes the caller's array, e.g. 1890 becomes 1901 and 2150 becomes 2100. Month and
        // day are not clamped here: update's setRange keeps them inside the pickers' ranges.
        solar[0] = Math.max(Utils.MIN_YEAR + 1, Math.min(Utils.MAX_YEAR, solar[0]));
        // solarToLunar returns null outside its table, and the year clamp keeps every solar date
        // from 1901 to 2100 inside it.
        int[] date = isLunar ? Utils.solarToLunar(solar[0], solar[1], solar[2]) : solar;
        update(date[0], date[1], date[2]);
    }

    /**
     * Sets the pickers' ranges for the year and month and then the values. In lunar form the month
     * picker holds the month index of Utils, so a year with a leap month has 13 months.
     */
    private void update(int year, int month, int day) {
        // The lunar year range starts at MIN_YEAR because solar dates early in 1901, before that
        // year's 正月初一, fall in lunar 1900.
        setRange(yearPicker, isLunar ? Utils.MIN_YEAR : Utils.MIN_YEAR + 1, Utils.MAX_YEAR, null, year);
        // The year is read back after setRange, so the month list and day count are built for the
        // year the picker actually shows.
        year = yearPicker.getValue();
        String[] months = isLunar ? Utils.getLunarMonthNames(year) : null;
        // Lunar months are the indexes 0 to names - 1, shown by name (0-12 in a year with a leap
        // month); solar months are plain 1-12.
        setRange(monthPicker, isLunar ? 0 : 1, isLunar ? months.length - 1 : 12, months, month);
        month = monthPicker.getValue();
        // The day count follows the chosen month. A lunar month has 29 or 30 days, so DAY_NAMES is
        // cut to that many names to match the 1..days range.
        int days = isLunar ? Utils.getLunarMonthDays(year, month) : Utils.getSolarMonthDays(year, month);
        setRange(dayPicker, 1, days, isLunar ? Arrays.copyOf(Utils.DAY_NAMES, days) : null, day);
    }

    private static void setRange(NumberPicker picker, int min, int max, String[] names, int value) {
        // The displayed names are cleared before min and max change, so the old names never have
        // to fit the new range. They are set again after it, when their count equals max - min +
        // 1.
        picker.setDisplayedValues(null);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setDisplayedValues(names);
        // The value is set last, once the range is final, and the picker brings an out-of-range
        // value inside it.
        picker.setValue(value);
    }

    /** {year, month (1-12), day} of the date on the pickers. */
    private int[] getSolarDate() {
        int year = yearPicker.getValue();
        int month = monthPicker.getValue();
        int day = dayPicker.getValue();
        // In lunar form the month value is a Utils month index, which is what lunarToSolar
        // expects.
        return isLunar ? Utils.lunarToSolar(year, month, day) : new int[]{year, month, day};
    }

    public interface Callback {
        void onSelected(Map<String, String> map);
    }
}
