/*
 * Callback told which inflater's dialog was cancelled, relayed by BaseDialogInflater.
 */
package com.evnovan.dialog.core;

/**
 * 取消事件
 */
public interface OnCancelListener {

    void onCancel(BaseDialogInflater inflater);
}
