/*
 * Updates through which NavigationItemData pushes icon, title and count changes to its bound view.
 */
package com.sysaro.customer.ui.view.navigation;

import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;

public interface INavView {
    void setIconRes(@DrawableRes int res);
    void setNavTitle(String title);
    void setNavNum(int num);
    void setIconDrawable(Drawable drawable);
}
