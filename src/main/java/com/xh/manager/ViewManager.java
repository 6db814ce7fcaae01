/*
 * Builds a vertical LinearLayout on the DialogManager's context. Each setView call appends a
 * full-width, content-height child below the earlier ones and returns this for chaining, and
 * DialogManager.createDialog then uses layout as the dialog's content.
 */
package com.xh.manager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 把View自上而下排成弹框的内容
 */
public class ViewManager {
    public DialogManager dialogManager;
    public LinearLayout layout;

    public ViewManager(DialogManager dialogManager) {
        this.dialogManager = dialogManager;
        layout = new LinearLayout(dialogManager.context);
        layout.setOrientation(LinearLayout.VERTICAL);
    }

    public ViewManager setView(View view) {
        layout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }
}
