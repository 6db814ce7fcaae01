/*
 * Object tied to a navigation item and passed to the selection listeners.
 */
package com.sysaro.customer.ui.view.navigation;

public interface IBindTarget {
    String getTarget();
}
