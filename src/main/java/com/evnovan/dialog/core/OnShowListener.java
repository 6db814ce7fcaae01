/*
 * Callback told which inflater's dialog has been shown, relayed by BaseDialogInflater.
 */
package com.evnovan.dialog.core;

/**
 * ShowListener
 */
public interface OnShowListener {

    void onShow(BaseDialogInflater inflater);
}
