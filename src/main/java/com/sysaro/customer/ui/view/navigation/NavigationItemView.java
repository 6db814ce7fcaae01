/*
 * Single navigation cell, inflated from a layout into this ConstraintLayout, that shows an icon,
 * title, count badge and tip marker. setItemData copies every field of a NavigationItemData into
 * the views. The same setters are later called by the data object whenever its values change.
 * Selection is the View's own selected state.
 */
package com.sysaro.customer.ui.view.navigation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysaro.customer.R;

public class NavigationItemView extends ConstraintLayout implements INavigationItemView<NavigationItemData> {

    public NavigationItemData itemData;
    public ImageView iconView;
    public TextView titleView;
    public TextView numView;
    public TextView tipView;

    public NavigationItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.nav_item_view_layout, this, true);
        iconView = findViewById(R.id.icon);
        titleView = findViewById(R.id.title);
        numView = findViewById(R.id.num);
        tipView = findViewById(R.id.tip);
    }

    @Override
    public boolean isItemSelected() {
        return isSelected();
    }

    @Override
    public NavigationItemData getItemData() {
        return itemData;
    }

    @Override
    public View getTargetView() {
        return this;
    }

    @Override
    public void setIconDrawable(Drawable drawable) {
        if (drawable != null) {
            iconView.setImageDrawable(drawable);
        }
    }

    @Override
    public void setIconRes(int res) {
        iconView.setImageResource(res);
    }

    public void setIsNum(boolean isNum) {

    }

    @Override
    public void setItemData(@NonNull NavigationItemData data) {
        this.itemData = data;
        // itemData must be stored first because setNavNum reads its showNum flag. The resource
        // icon is set before the drawable so that a non-null drawable wins.
        setIconRes(data.getIconRes());
        setIconDrawable(data.getIconDrawable());
        setNavTitle(data.getTitle());
        setIsNum(data.isShowNum());
        setNavNum(data.getNum());
        setViewSelected(data.isSelected());
    }

    @Override
    public void setNavNum(int num) {
        if (numView != null) {
            // With showNum, the count shows as digits up to 99 and as "99+" above that, so 150
            // gives "99+"; zero or less hides the count, and the tip is always hidden. Without
            // showNum, only the tip is shown, and only when num is above 0.
            if (itemData.isShowNum()) {
                if (num <= 0) {
                    numView.setVisibility(GONE);
                } else {
                    if (num <= 99) {
                        numView.setText(String.valueOf(num));
                    } else {
                        numView.setText("99+");
                    }
                    numView.setVisibility(VISIBLE);
                }
                tipView.setVisibility(GONE);
            } else {
                tipView.setVisibility(num > 0 ?  VISIBLE : GONE);
            }
        }
    }

    @Override
    public void setNavTitle(String title) {
        // A null or empty title is ignored, so the previous text stays.
        if (TextUtils.isEmpty(title)) {
            return;
        }
        titleView.setText(title);
    }

    public void setViewSelected(boolean isSelected) {
        setSelected(isSelected);
    }
}
