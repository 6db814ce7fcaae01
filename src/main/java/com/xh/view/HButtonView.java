/*
 * A horizontal row of two buttons that stay hidden until they are given text. negativeButton is
 * added first, so it sits on the left and positiveButton on the right.
 */
package com.xh.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 横排的两个按钮：左边取消类，右边确认类；设置了文字的按钮才显示
 */
public class HButtonView extends LinearLayout {
    public Button negativeButton;
    public Button positiveButton;

    public HButtonView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        negativeButton = addButton(context);
        positiveButton = addButton(context);
    }

    private Button addButton(Context context) {
        Button button = new Button(context);
        button.setVisibility(GONE);
        // Width 0 with weight 1 makes the visible buttons split the row evenly; a GONE button
        // takes no space, so a single shown button fills the whole row.
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public HButtonView setPositiveText(String text, View.OnClickListener listener) {
        setButton(positiveButton, text, listener);
        return this;
    }

    public HButtonView setNegativeText(String text, View.OnClickListener listener) {
        setButton(negativeButton, text, listener);
        return this;
    }

    private static void setButton(Button button, String text, View.OnClickListener listener) {
        button.setText(text);
        // Calling a setter again replaces both the text and the listener of that button.
        button.setOnClickListener(listener);
        button.setVisibility(VISIBLE);
    }
}
