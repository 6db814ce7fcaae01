package com.sysaro.customer.ui.view.navigation;

/**
 * Called when the selected item is tapped again. target is null if the item has no data or no
 * target.
 */
public interface OnNavigationItemReselectedListener {
    void onReselected(IBindTarget target);
}
