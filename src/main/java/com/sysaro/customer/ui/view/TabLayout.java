/*
 * Builds a horizontally scrolling row of tabs from a data list and tracks which one is selected.
 * bindData clears the row and adds one view per item, taken from createTabViewDelegate or a
 * default centered TextView, and wires each view's click to selectTab and then onTabClickCallback.
 * selectTab and the rebind path both go through updateSelection, which walks every child, reports
 * selected, reselected or unselected through onTabSelectedChangedCallback, scrolls the chosen tab
 * toward the screen center, and records currentSelectedPos. Every constructor runs initViews
 * first, so the scroll view and its content row exist before any other call.
 */
package com.sysaro.customer.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 标签导航
 *
 */

public class TabLayout<T> extends FrameLayout {
    /**
     * Items last passed to bindData; getTabLayoutParams reads its size to choose between
     * equal-share and natural-width tabs.
     */
    public List<T> data;
    /**
     * When set, it supplies each tab view. It must return a non-null view, because bindData reads
     * that view's layout params at once; a view without params gets the same params as the default
     * tabs.
     */
    public CreateTabViewDelegate<T> createTabViewDelegate;
    /**
     * 点击TAB时的回调
     */
    public OnTabClickCallback onTabClickCallback;

    /**
     * 被选中的TAB值RADIO改变监听,值<0表示未选中值
     */
    public OnTabSelectedChangedCallback onTabSelectedChangedCallback;

    /**
     * 当前被选中的值
     */
    public int currentSelectedPos = -1;

    /**
     * 内容容器
     */
    public LinearLayout contentLayout;

    /**
     * Outer scroller that holds contentLayout; smoothScrollToTab moves it by a pixel offset.
     */
    public HorizontalScrollView scrollView;


    public TabLayout(@NonNull Context context) {
        super(context);
        initViews(context, null, 0);
    }

    public TabLayout(@NonNull Context context,
                     @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs, 0);
    }

    public TabLayout(@NonNull Context context,
                     @Nullable AttributeSet attrs,
                     @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr);
    }

    /**
     * Reads the display width in pixels from the window manager; smoothScrollToTab halves it to
     * find the screen center.
     */
    private int getPhoneWidth() {
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        //获取屏幕宽度
        return wm.getDefaultDisplay().getWidth();
    }

    /***
     * 获得Tab对应的布局
     */
    private LinearLayout.LayoutParams getTabLayoutParams() {
        LinearLayout.LayoutParams layout;
        // Up to five items share the row equally (zero width, weight 1), so four tabs each take a
        // quarter of it. Six or more keep their natural width, and the row may grow past the
        // screen and scroll.
        if (data.size() <= 5) {
            layout = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            layout.weight = 1f;
        } else {
            layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layout.weight = 0f;
        }

        return layout;
    }


    /**
     * 根据index返回tab
     *
     * @param index tab对于的index
     * @return view
     */
    @Nullable
    public View getTabView(int index) {
        // Returns null for an index outside 0..childCount-1, as ViewGroup.getChildAt does.
        return contentLayout.getChildAt(index);
    }

    /**
     * 绑定数据
     *
     * @param highlightFirst 是否使第一个高亮
     */
    public void bindData(List<T> data, boolean highlightFirst) {
        this.data = data;
        // Old tab views are dropped before rebuilding, so repeated calls never stack tabs.
        if (contentLayout.getChildCount() > 0) {
            contentLayout.removeAllViews();
        }

        // A null or empty list leaves the row empty and marks nothing selected, without notifying
        // the selection callback.
        if (data == null || data.isEmpty()) {
            currentSelectedPos = -1;
        } else {
            for (int i = 0; i < data.size(); i++) {
                final T item = data.get(i);
                // A fixed copy of i, so each click listener captures its own position.
                final int tabIndex = i;
                View tabView;
                if (createTabViewDelegate != null) {
                    tabView = createTabViewDelegate.createTabView(getContext(), tabIndex, item);
                    if (tabView.getLayoutParams() == null) {
                        tabView.setLayoutParams(getTabLayoutParams());
                    }
                } else {
                    TextView tv = new TextView(getContext());
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
                    tv.setTextColor(Color.parseColor("#333333"));
                    tv.setGravity(Gravity.CENTER);
                    tv.setLayoutParams(getTabLayoutParams());
                    tabView = tv;
                }
                // A click updates the selection first, with fromUser true, and only then calls
                // onTabClickCallback, so that callback already sees the new currentSelectedPos.
                tabView.setOnClickListener((v) -> {
                    selectTab(tabIndex, true);
                    if (onTabClickCallback != null) {
                        onTabClickCallback.onTabClick(tabIndex, v);
                    }
                });
                contentLayout.addView(tabView);
            }

            // With highlightFirst false, no selection callback runs, and currentSelectedPos keeps
            // its old value even if it is past the new tab count.
            if (highlightFirst) {
                // Nothing is selected yet, so tab 0 is selected from code: onTabSelected fires for
                // 0 and onTabUnselected for every other tab.
                if (currentSelectedPos == -1) {
                    selectTab(0, false);
                } else {
                    // forceSelect is true here, so onTabSelected fires even though the position
                    // equals currentSelectedPos. If the stored position is past the new tab count,
                    // nothing is highlighted and the value is kept.
                    updateSelection(true, currentSelectedPos, false);
                }
            }
        }
    }

    /**
     * 选中某个TAB
     *
     * @param index     需要选中的tab的索引
     * @param fromClick 这由是哪触发的，点击还是代码调
     */
    public void selectTab(int index, boolean fromClick) {
        // Without forceSelect, choosing the index that is already selected is reported as a
        // reselect.
        updateSelection(false, index, fromClick);
    }

    public void updateSelection(boolean forceSelect, int position, boolean fromUser) {
        // A negative or too-large position is still stored, but no callback fires and nothing
        // scrolls; this is how -1 clears the selection silently.
        if (position < 0 || position >= contentLayout.getChildCount()) {
            currentSelectedPos = position;
            return;
        }

        // Each tab gets one callback per call. With 3 tabs, current 1, selectTab(2, true) gives
        // onTabUnselected(0), onTabUnselected(1), then onTabSelected(2) and a scroll to tab 2.
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            View v = getTabView(i);
            if (i == position) {
                // Picking the current tab again counts as a reselect unless forceSelect asks for a
                // fresh onTabSelected.
                if (position == currentSelectedPos && !forceSelect) {
                    if (onTabSelectedChangedCallback != null) {
                        onTabSelectedChangedCallback.onTabReselected(i, v, fromUser);
                    }

                    // A user tapping the selected tab again is not scrolled; a reselect from code
                    // still scrolls the tab to the center.
                    if (fromUser) {
                        continue;
                    }
                } else {
                    if (onTabSelectedChangedCallback != null) {
                        onTabSelectedChangedCallback.onTabSelected(i, v, fromUser);
                    }
                }
                smoothScrollToTab(v);
            } else {
                if (onTabSelectedChangedCallback != null) {
                    onTabSelectedChangedCallback.onTabUnselected(i, v, fromUser);
                }
            }
        }
        // Stored only after the loop, so the comparisons above see the previous selection.
        currentSelectedPos = position;

    }


    /***
     * 初始化view
     */
    public final void initViews(Context context, AttributeSet attrs, int defStyleAttr) {

        scrollView = new HorizontalScrollView(context);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scrollView.setHorizontalScrollBarEnabled(false);

        contentLayout = new LinearLayout(context);
        // The row is at least as wide as the screen, so five or fewer weighted tabs fill it. With
        // more tabs, setContentGravity decides where they sit if their total width is smaller.
        contentLayout.setMinimumWidth(getResources().getDisplayMetrics().widthPixels);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        scrollView.addView(contentLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

        addView(scrollView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * 平滑滚动到指定Tab
     *
     * @param view 需要滚动到指定的Tab
     */
    public final void smoothScrollToTab(View view) {
        // Posted, so the tab's position and width are read after layout; right after bindData adds
        // views they would not be measured yet.
        post(() -> {
            int[] location = new int[2];
            view.getLocationInWindow(location);
            int screenCenter = (int) (getPhoneWidth() / 2f + 0.5f);
            int scrollDis = location[0] - screenCenter;
            // This moves the tab's center to the screen center. A tab at window x 800 with width
            // 200 on a 1080-pixel screen gives 800 - 540 + 100 = 360 pixels to the right; a
            // negative result scrolls left.
            int x = scrollDis + view.getWidth() / 2;
            scrollView.smoothScrollBy(x, 0);
        });
    }


    /**
     * Called once per item on each bindData, with the item's index and value.
     */
    public interface CreateTabViewDelegate<T> {
        /**
         * 创建TabView
         *
         * @param position view 位于index
         * @param data     数据
         * @return view
         */
        View createTabView(Context context, int position, T data);
    }

    /**
     * Position and view always refer to a child of the content row. fromUser is the flag passed to
     * selectTab or updateSelection, and tab clicks pass true.
     */
    public interface OnTabSelectedChangedCallback {
        /**
         * 改变选中的时执行回调
         *
         * @param position tabview的索引
         * @param view     tabview
         * @param fromUser 该操作触发的是否是来自用户
         */
        void onTabSelected(int position, View view, boolean fromUser);

        /**
         * 再次选中同一个时，执行回调
         *
         * @param position tabview的索引
         * @param view     tabview
         * @param fromUser 该操作触发的是否是来自用户
         */
        void onTabReselected(int position, View view, boolean fromUser);

        /**
         * 没有被选中的view都执行该回调，如果要改变TAB点击时对item有点击事件效果，则在这里实现实现
         *
         * @param position tabview的索引
         * @param view     tabview
         * @param fromUser 该操作触发的是否是来自用户
         */
        void onTabUnselected(int position, View view, boolean fromUser);
    }

    public interface OnTabClickCallback {
        /**
         * TAB被点击时执行该回调
         *
         * @param position 点击的tab索引
         * @param v        点击对应的view
         */
        void onTabClick(int position, View v);
    }

    /**
     * 绑定数据
     */
    public void setUpData(List<T> data) {
        // Same as bindData with highlightFirst true.
        bindData(data, true);
    }

    /***获取内容布局*/
    public LinearLayout getContentLayout() {
        return contentLayout;
    }

    /**获取当前选中*/
    public int getCurrentSelectedPos() {
        return currentSelectedPos;
    }

    /****设置内容排序*/
    public void setContentGravity(int gravity) {
        if (contentLayout!=null){
            contentLayout.setGravity(gravity);
        }
    }
    /****设置内容左右边距*/
    public void setContentPaddingLR(int padding) {
        if (contentLayout!=null){
            // Only the left and right padding change; top and bottom keep their current values.
            contentLayout.setPadding(padding,contentLayout.getPaddingTop(),padding,contentLayout.getPaddingBottom());
        }
    }

    /**设置创建tabview的代理*/
    public void setCreateTabViewDelegate(CreateTabViewDelegate<T> createTabViewDelegate) {
        this.createTabViewDelegate = createTabViewDelegate;
    }

    /***设置当前选中*/
    public void setCurrentSelectedPos(int currentSelectedPos) {
        // Stores the index only, with no callbacks or scroll. A later bindData with highlightFirst
        // true reselects this index and fires onTabSelected for it.
        this.currentSelectedPos = currentSelectedPos;
    }

    /*** 点击TAB时的回调*/
    public void setOnTabClickCallback(OnTabClickCallback onTabClickCallback) {
        this.onTabClickCallback = onTabClickCallback;
    }

    /**被选中的TAB值RADIO改变监听,值<0表示未选中值*/
    public void setTabSelectedChangedCallback(OnTabSelectedChangedCallback onTabSelectedChangedCallback) {
        this.onTabSelectedChangedCallback = onTabSelectedChangedCallback;
    }
}
