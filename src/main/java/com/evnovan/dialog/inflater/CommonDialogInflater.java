/*
 * Fills the shared two-button layout with title, message, cancel and confirm views, and sends
 * button taps to optional negative and positive listeners. The text and style setters only work
 * once setupDialog has run initViews; called earlier, they reach null view fields. Either button
 * first notifies its own listener and then cancels the dialog, which also fires the base cancel
 * and dismiss relays.
 */
package com.evnovan.dialog.inflater;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.evnovan.IDialogType;
import com.evnovan.R;
import com.evnovan.dialog.core.BaseDialogInflater;

/**
 * 配置通用对话框
 */
public abstract class CommonDialogInflater extends BaseDialogInflater implements View.OnClickListener, IDialogType {

    public TextView titleView;
    public TextView contentView;
    public TextView cancelView;
    public TextView sureView;

    public OnPositiveClickListener positiveListener;
    public OnNegativeClickListener negativeListener;

    public CommonDialogInflater(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_dialog_layout;
    }

    /**
     * Subclasses call this first so the four views exist before they fill them in.
     */
    @Override
    public void initViews() {
        titleView = findView(R.id.dialog_title);
        contentView = findView(R.id.dialog_content);
        cancelView = findView(R.id.dialog_cancel);
        sureView = findView(R.id.dialog_sure);
        cancelView.setOnClickListener(this);
        sureView.setOnClickListener(this);
    }

    /**
     * Both buttons end in cancel rather than dismiss, so a confirm tap also reaches the
     * OnCancelListener. Each click listener runs while the dialog is still open.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.dialog_cancel) {
            if (negativeListener != null) {
                negativeListener.onNegativeClick(CommonDialogInflater.this);
            }
            if (dialog == null) {
                return;
            }
            dialog.cancel();
        } else if (viewId == R.id.dialog_sure) {
            if (positiveListener != null) {
                positiveListener.onPositiveClick(CommonDialogInflater.this);
            }
            if (dialog == null) {
                return;
            }
            dialog.cancel();
        }
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setContentText(String content) {
        contentView.setText(content);
    }

    public void setCancelText(String cancelText) {
        cancelView.setText(cancelText);
    }

    public void setSureText(String sureText) {
        sureView.setText(sureText);
    }

    /**
     * Uses the platform default typeface in bold, replacing any typeface the layout set.
     */
    public void setSureBold() {
        sureView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    public void setCancelBold() {
        cancelView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    public void setContentGravity(int gravity) {
        contentView.setGravity(gravity);
    }

    public void setOnNegativeClickListener(OnNegativeClickListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    public void setOnPositiveClickListener(OnPositiveClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }
}
