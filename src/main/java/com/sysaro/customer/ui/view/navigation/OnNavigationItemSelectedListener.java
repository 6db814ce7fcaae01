package com.sysaro.customer.ui.view.navigation;

/**
 * Called after the selected flags move to the newly tapped item. target may be null.
 */
public interface OnNavigationItemSelectedListener {
    void onSelected(IBindTarget target);
}
