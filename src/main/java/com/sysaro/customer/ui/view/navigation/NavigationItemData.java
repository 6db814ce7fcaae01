/*
 * Mutable model for one navigation item that also relays changes to its view. Once NavigationView
 * binds a view through setNavView, the icon, title and count setters store each value and push it
 * straight to that view. Callers can therefore change the bar by changing the data, while hint and
 * target are only stored.
 */
package com.sysaro.customer.ui.view.navigation;

import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

public class NavigationItemData {
    @DrawableRes
    public int iconRes;
    public Drawable iconDrawable;
    public int num;
    public String hint;
    /**
     * Read by NavigationItemView.setNavNum to choose between the count badge and the tip view.
     */
    public boolean showNum;
    public String title;
    public IBindTarget target;
    public boolean selected;
    /**
     * Null until setNavView is called; until then the setters only store values.
     */
    public INavView navView;

    public IBindTarget getTarget() {
        return target;
    }

    public void setIconRes(@DrawableRes int iconRes) {
        this.iconRes = iconRes;
        if (navView != null) {
            navView.setIconRes(iconRes);
        }
    }

    public void setIconDrawable(Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;
        // A null drawable is stored but not pushed, so the view keeps its current icon.
        if (navView != null && iconDrawable != null) {
            navView.setIconDrawable(iconDrawable);
        }
    }

    public void setTarget(IBindTarget target) {
        this.target = target;
    }

    public void setNavView(@NonNull INavView navView) {
        this.navView = navView;
    }

    public void setTitle(String title) {
        this.title = title;
        if (navView != null) {
            navView.setNavTitle(title);
        }
    }

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    public void setNum(int num) {
        this.num = num;
        if (navView != null) {
            navView.setNavNum(num);
        }
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    @DrawableRes
    public int getIconRes() {
        return iconRes;
    }

    public int getNum() {
        return num;
    }

    public String getTitle() {
        return title;
    }

    public String getHint() {
        return hint;
    }

    public boolean isShowNum() {
        return showNum;
    }

    public boolean isSelected() {
        return selected;
    }
}
