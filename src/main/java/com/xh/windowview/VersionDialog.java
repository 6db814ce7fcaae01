/*
 * A plain Dialog subclass whose constructor only passes the context on.
 */
package com.xh.windowview;

import android.app.Dialog;
import android.content.Context;

/**
 * 版本更新弹框
 */
public class VersionDialog extends Dialog {

    public VersionDialog(Context context) {
        super(context);
    }
}
