/*
 * Receives dialog lifecycle and button events, each tagged with the type string of the dialog that
 * raised it.
 */
package com.evnovan;

public interface SimpleListener {
    void onDismiss(@DialogType.TypeRes String type);
    void onCancel(@DialogType.TypeRes String type);
    void onShow(@DialogType.TypeRes String type);
    void onPositiveClick(@DialogType.TypeRes String type);
    void onNegativeClick(@DialogType.TypeRes String type);
}
