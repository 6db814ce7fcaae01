/*
 * Full-screen dialog whose content layout is filled at runtime with stacked text buttons through
 * chained addButton calls. The constructor inflates the layout and makes a tap on the root view
 * cancel the dialog. onCreate runs when the dialog is first shown; it stretches the window to the
 * full screen and hooks up the cancel view. Each added button runs its own listener, if one is
 * given, and then cancels the dialog.
 */
package com.sysaro.customer.ui.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysaro.customer.R;

public class BottomDialog extends AppCompatDialog implements View.OnClickListener{

    /**
     * Found in the constructor, so addButton works before the dialog is ever shown.
     */
    public LinearLayout contentLayout;

    public BottomDialog(Context context){
        super(context, R.style.CommonDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_layout, null);
        rootView.setLayoutParams(layoutParams);
        setContentView(rootView, layoutParams);
        setCancelable(true);
        // The root fills the window, so a tap that no clickable child handles closes the dialog.
        rootView.setOnClickListener(view -> cancel());
        contentLayout = findViewById(R.id.content_layout);
    }

    public BottomDialog addButton(String text, View.OnClickListener listener) {
        TextView btn = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.dialog_bottom_button,
                contentLayout, false);
        btn.setText(text);
        btn.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            cancel();
        });
        // With an empty content layout the first button gets no divider and each later one gets a
        // divider placed before it, so three buttons give button, line, button, line, button.
        if (contentLayout.getChildCount() > 0) {
            View div = LayoutInflater.from(getContext()).inflate(R.layout.dialog_bottom_line,
                    contentLayout, false);
            contentLayout.addView(div);
        }
        contentLayout.addView(btn);
        return this;
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.cancel) {
            cancel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

        findViewById(R.id.cancel).setOnClickListener(this);
    }
}
