/*
 * Navigation item view bound to data of type D, exposing its clickable view and selection state.
 */
package com.sysaro.customer.ui.view.navigation;

import android.support.annotation.NonNull;
import android.view.View;

public interface INavigationItemView<D> extends INavView {
    View getTargetView();
    void setItemData(@NonNull D data);
    D getItemData();
    boolean isItemSelected();
}
