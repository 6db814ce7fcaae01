/*
 * Parses a colour string, returning a fallback instead of throwing.
 */
package com.sysaro.customer.utils;

import android.graphics.Color;

public class ColorUtil {

    /**
     * The colour written as "#RRGGBB", "#AARRGGBB" or a colour name; def when missing or invalid.
     */
    public static int parseColor(String color, int def) {
        if (color == null) return def;
        try {
            // The string is trimmed so surrounding spaces are accepted; for example " #FF0000 "
            // gives opaque red.
            return Color.parseColor(color.trim());
        } catch (IllegalArgumentException e) {
            return def;
        }
    }
}
