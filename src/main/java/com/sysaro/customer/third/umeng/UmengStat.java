/*
 * Records named analytics events through MobclickAgent, unless the static disabled switch is on or
 * the context or tag is missing.
 */
package com.sysaro.customer.third.umeng;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

/**
 * 友盟统计
 */
public class UmengStat {
    public static boolean disabled = false;//是否禁用统计的开关

    //记录事件
    public static void recordEvent(Context context, String eventTag) {
        if (disabled) return;
        // A null context or an empty tag is dropped silently rather than reported.
        if (context == null || TextUtils.isEmpty(eventTag)) return;
        MobclickAgent.onEvent(context, eventTag);
    }
}
