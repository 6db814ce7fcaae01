/*
 * Callback run when the privacy dialog's highlighted policy title is tapped.
 */
package com.rendavo;

public interface PrivacyTextClickListener {

    void onTextClick();
}
