/*
 * A title-less Dialog whose whole content is one padded TextView, filled through the chainable
 * setMessage.
 */
package com.xh.windowview;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

/**
 * 只有一行提示文字的弹框
 */
public class XhHintDialog extends Dialog {
    public TextView messageView;

    public XhHintDialog(Context context) {
        super(context);
        // The no-title feature must be requested before setContentView, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 24 dp in pixels, truncated; at density 2 this is 48.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        messageView = new TextView(context);
        messageView.setPadding(padding, padding, padding, padding);
        setContentView(messageView);
    }

    public XhHintDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }
}
