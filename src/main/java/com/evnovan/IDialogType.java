/*
 * Lets a dialog report its type as a TypeRes-marked string.
 */
package com.evnovan;

public interface IDialogType {
    @DialogType.TypeRes String getType();
}
