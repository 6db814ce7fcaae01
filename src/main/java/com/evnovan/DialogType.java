/*
 * Holder for the TypeRes annotation that marks dialog type strings.
 */
package com.evnovan;

public class DialogType {
    public @interface TypeRes{}
}
