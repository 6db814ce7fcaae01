/*
 * Callback run after consent is saved and before listeners clear.
 */
package com.rendavo;

public interface OnPositiveClickListener {

    void onPositiveClick();
}
