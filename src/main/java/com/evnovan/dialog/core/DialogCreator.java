/*
 * Builds a Dialog with the library's dialog style, lets an inflater set it up, and shows it only
 * when the inflater reports usable content.
 */
package com.evnovan.dialog.core;

import android.app.Dialog;

import com.evnovan.R;

/**
 * 对话框创建基础类
 */
public class DialogCreator {
    public Dialog dialog;
    public BaseDialogInflater inflater;

    public DialogCreator(Dialog dialog, BaseDialogInflater inflater) {
        this.dialog = dialog;
        this.inflater = inflater;
    }

    public static DialogCreator create(BaseDialogInflater inflater) {
        Dialog dialog = new Dialog(inflater.getContext(), R.style.dialog);
        inflater.setupDialog(dialog);
        return new DialogCreator(dialog, inflater);
    }

    /**
     * Does nothing if the dialog is already showing, or if the inflater is null or its content
     * check fails, so repeated calls never show it twice.
     */
    public void showIfAllowed() {
        if (this.dialog != null && !this.dialog.isShowing()) {
            boolean isContentValid = (this.inflater != null && this.inflater.isContentValid());
            if (isContentValid) {
                this.dialog.show();
            }
        }
    }
}
