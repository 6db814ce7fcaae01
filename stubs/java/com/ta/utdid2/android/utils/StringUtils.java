// Stand-in for UTDID's com.ta.utdid2.android.utils.StringUtils (not served). Only the member
// UTDevice calls.
package com.ta.utdid2.android.utils;

public class StringUtils {

    /** Whether s is null or empty. */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
