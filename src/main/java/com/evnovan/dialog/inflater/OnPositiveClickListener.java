/*
 * Confirm-button callback; runs with the inflater before the dialog is cancelled.
 */
package com.evnovan.dialog.inflater;

import com.evnovan.dialog.core.BaseDialogInflater;

/**
 * 确定点击事件
 */
public interface OnPositiveClickListener {

    void onPositiveClick(BaseDialogInflater inflater);
}
