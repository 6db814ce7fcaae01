/*
 * Base for objects that fill a platform Dialog with a layout and pass its show, cancel and dismiss
 * events on to this library's own listener types. A caller builds the inflater with a Context.
 * Then setupDialog binds it to a Dialog, sets the layout from getLayoutId and finally calls
 * initViews, so subclasses can look up views there. Subclasses share the dialog and listener
 * fields, and read them in click handlers and overrides.
 */
package com.evnovan.dialog.core;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.View;

/**
 * 对话框加载信息基础抽象类
 */
public abstract class BaseDialogInflater {

    public Dialog dialog;
    public Context context;

    public OnCancelListener cancelListener;
    public OnDismissListener dismissListener;
    public OnShowListener showListener;

    public BaseDialogInflater(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Order matters: the content view must be set before initViews, since findView searches the
     * dialog's layout. The wrappers read the listener fields only when an event fires, so setters
     * called after setup still take effect.
     */
    public void setupDialog(@NonNull Dialog dialog) {
        this.dialog = dialog;
        dialog.setContentView(getLayoutId());
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onDismiss(BaseDialogInflater.this);
                }
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelListener != null) {
                    cancelListener.onCancel(BaseDialogInflater.this);
                }
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (showListener != null) {
                    showListener.onShow(BaseDialogInflater.this);
                }
            }
        });
        initViews();
    }

    @NonNull
    public Context getContext() {
        return this.context;
    }

    /**
     * DialogCreator checks this before showing; subclasses return false when their model has
     * nothing to display.
     */
    public boolean isContentValid() {
        return true;
    }

    @LayoutRes
    public abstract int getLayoutId();

    public abstract void initViews();

    /**
     * Only valid after setupDialog has assigned dialog; returns null when the id is not in the
     * layout.
     */
    public <T extends View> T findView(@IdRes int viewId) {
        return dialog.findViewById(viewId);
    }

    public void setCancelListener(OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setShowListener(OnShowListener showListener) {
        this.showListener = showListener;
    }
}
