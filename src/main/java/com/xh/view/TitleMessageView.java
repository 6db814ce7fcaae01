/*
 * A LinearLayout holding one centred TextView for a dialog's message, filled through the chainable
 * setText.
 */
package com.xh.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 弹框的提示文字
 */
public class TitleMessageView extends LinearLayout {
    public TextView messageView;

    public TitleMessageView(Context context) {
        super(context);
        // 24 dp in pixels, truncated: at density 3 this is 72 px, and at 1.5 it is 36.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        // The single-argument setTextSize takes scaled pixels, so the text follows the user's font
        // size setting.
        messageView.setTextSize(16);
        messageView.setPadding(padding, padding, padding, padding);
        addView(messageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public TitleMessageView setText(String text) {
        messageView.setText(text);
        return this;
    }
}
