/*
 * Callback run after the privacy dialog's cancel button closes it.
 */
package com.rendavo;

public interface OnNegativeClickListener {

    void onNegativeClick();
}
