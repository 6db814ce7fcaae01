/*
 * Callback told which inflater's dialog was dismissed, relayed by BaseDialogInflater.
 */
package com.evnovan.dialog.core;

/**
 * DismissListener
 */
public interface OnDismissListener {

    void onDismiss(BaseDialogInflater inflater);
}
