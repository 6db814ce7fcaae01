// Stand-in for UTDID's com.ta.utdid2.android.utils.StringUtils (not served). Only the member
// UTDevice calls, under the shrunk name it calls it by.
package com.ta.utdid2.android.utils;

public class StringUtils {

    /** Whether s is null or empty. */
    public static boolean b(String s) {
        return s == null || s.length() == 0;
    }
}
