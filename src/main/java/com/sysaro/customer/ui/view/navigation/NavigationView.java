/*
 * Horizontal bar that builds one NavigationItemView per data item, splits its width equally among
 * them and reports taps as select or reselect events carrying each item's bind target. setItems
 * rebuilds the children and selects the start position by simulating a click, so code-driven and
 * user selection share one path. selectedItemView tracks the current item across clicks. On detach
 * it is cleared along with both listeners.
 */
package com.sysaro.customer.ui.view.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class NavigationView extends FrameLayout {

    public OnNavigationItemSelectedListener selectedListener;
    public OnNavigationItemReselectedListener reselectedListener;
    public INavigationItemView<NavigationItemData> selectedItemView;
    /**
     * Index among the built item views; setDefaultSelectedPos sets it, and setItems keeps it when
     * given an out-of-range index.
     */
    public int selectedPos = 0;
    public List<INavigationItemView<NavigationItemData>> itemViews = new ArrayList<>();

    public NavigationView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public NavigationView(Context context) {
        this(context, null);
    }

    public NavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Needs a recorded selected view; selectedItemView is null until an item is marked selected or
     * clicked, and it is null again after detach.
     */
    public IBindTarget getLastSelectedBindTarget(){
        return selectedItemView.getItemData().getTarget();
    }

    public void setUp(List<NavigationItemData> items) {
        // Passes 0, which replaces any value from setDefaultSelectedPos whenever at least one item
        // view is built.
        setItems(items, 0);
    }

    public void setItems(List<NavigationItemData> items, int selectedPos) {
        // Null or empty input returns early and leaves the current items in place.
        if (items == null || items.isEmpty()) {
            return;
        }
        itemViews.clear();
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            NavigationItemData data = items.get(i);
            // Null entries are skipped, so positions count built views only; for [a, null, b],
            // position 1 is b.
            if (data == null) {
                continue;
            }
            final INavigationItemView<NavigationItemData> view = new NavigationItemView(getContext());
            itemViews.add(view);
            data.setNavView(view);
            view.setItemData(data);
            if (data.isSelected()) {
                selectedItemView = view;
            }
            view.getTargetView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the already selected item goes to the reselect listener and stops
                    // here. Selection state changes only when a selected listener is set, but
                    // selectedItemView follows the tapped view either way.
                    if (reselectedListener != null && view.isItemSelected()) {
                        reselectedListener.onReselected(view.getItemData() != null ? view.getItemData().getTarget() : null);
                        return;
                    }
                    if (selectedListener != null && !view.isItemSelected()) {

                        if (selectedItemView != null) {
                            selectedItemView.getTargetView().setSelected(false);
                        }
                        view.getTargetView().setSelected(true);
                        selectedListener.onSelected(view.getItemData() != null ? view.getItemData().getTarget() : null);
                    }
                    selectedItemView = view;
                }
            });
            addView(view.getTargetView());
        }
        // An index out of the item views' range keeps the previously stored selectedPos.
        if (selectedPos >= 0 && selectedPos < itemViews.size()) {
            this.selectedPos = selectedPos;
        }
        // setSelectedPos takes the same path as a user tap. Listeners must be set before setItems
        // to hear the initial selection.
        setSelectedPos(this.selectedPos);
    }

    @Override
    public void onDetachedFromWindow() {
        // Listeners must be set again after the view is reattached.
        super.onDetachedFromWindow();
        reselectedListener = null;
        selectedListener = null;
        selectedItemView = null;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childCount = getChildCount();
        // Children are placed left to right at their measured widths and the full height, so three
        // 360-wide children span 0–360, 360–720 and 720–1080.
        int lastRight = 0;
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            view.layout(lastRight, 0, view.getMeasuredWidth() + lastRight, bottom - top);
            lastRight += view.getMeasuredWidth();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int originWidth = MeasureSpec.getSize(widthMeasureSpec);
        int originHeight = MeasureSpec.getSize(heightMeasureSpec);

        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(originHeight, heightMeasureSpec);

        int childCount = getChildCount();
        // Each child gets an integer share of the given width, so 1000 across 3 children gives 333
        // each and 999 in total. A zero child count divides by 1 instead.
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(originWidth / (childCount == 0 ? 1 : childCount),
                MeasureSpec.EXACTLY);

        int measureWidth = 0;
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            view.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            LayoutParams lp = ((LayoutParams) view.getLayoutParams());
            lp.width = view.getMeasuredWidth();
            measureWidth += view.getMeasuredWidth();
        }
        // The bar's own width is the sum of the child widths, not the width it was offered.
        int wd = resolveSizeAndState(measureWidth,
                MeasureSpec.makeMeasureSpec(measureWidth, MeasureSpec.EXACTLY), 0);
        int hg = resolveSizeAndState(originHeight, childHeightMeasureSpec, 0);
        setMeasuredDimension(wd, hg);
    }

    public void setDefaultSelectedPos(int pos) {
        selectedPos = pos;
    }

    public void setOnNavigationItemReselectedListener(OnNavigationItemReselectedListener reselectedListener) {
        this.reselectedListener = reselectedListener;
    }


    public void setOnNavigationItemSelectedListener(OnNavigationItemSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    public void setSelectedPos(int selectedPos) {
        // Out-of-range positions are ignored. A valid position performs a click, so the listeners
        // fire just as they would for a tap.
        if (itemViews != null && itemViews.size() > selectedPos && selectedPos >= 0 &&
                itemViews.get(selectedPos).getTargetView() != null) {
            itemViews.get(selectedPos).getTargetView().performClick();
        }
    }
}
