/*
 * Lays list items out in a grid on top of RvListView. The column count comes from the spanCount
 * XML attribute or from setSpanCount. setAdapter installs a GridLayoutManager whose span lookup
 * asks getItemSpanSize, so header, footer, one further view type and any item the fill-row
 * callback picks span the whole row, and every other item takes one column.
 */
package com.sysaro.customer.ui.view.rvlistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

import com.sysaro.customer.R;

public class RvGridView extends RvListView {
    public int spanCount;//number of spanCounts in a row

    public RvGridView(Context context) {
        super(context, null, 0);
    }

    public RvGridView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public RvGridView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void parseAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RvGridView);
        // Reads spanCount of the RvGridView styleable with default 1; any value below 2 becomes 1,
        // so 0 or -3 gives one column.
        int spanCount = typedArray.getInt(R.styleable.RvGridView_spanCount, 1);
        this.spanCount = spanCount > 1 ? spanCount : 1;
        typedArray.recycle();
    }

    public int getSpanCount() {
        return spanCount;
    }

    /**
     * Returns full width for the special view types, then full width when the callback says so,
     * and otherwise 1. The callback gets the position minus the header count, so with 2 headers
     * position 5 is asked about as item 3. Without a header/footer adapter every item gets 1.
     */
    public int getItemSpanSize(int position) {
        if (headerAndFooterAdapter != null) {
            if (TYPE_HEADER == headerAndFooterAdapter.getItemViewType(position) || TYPE_FOOTER == headerAndFooterAdapter.getItemViewType(position) || 2147483646 == headerAndFooterAdapter.getItemViewType(position)) {//特殊类型的布局占满一行
                return spanCount;
            }
            if (fillRowCallback != null && fillRowCallback.isFillRow(position - headerAndFooterAdapter.getHeaderCount())) {//特定布局需要占满一行
                return spanCount;
            }
            return 1;
        }

        return 1;
    }

    @Override
    public void setAdapter(@NonNull Adapter adapter) {
        if (getLayoutManager() == null) {
            // Built only when no manager is set yet, and it takes spanCount as it is now, so a
            // later setSpanCount changes what getItemSpanSize returns but not the manager's column
            // count.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount);
            setLayoutManager(gridLayoutManager);

            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemSpanSize(position);
                }
            });
        }
        super.setAdapter(adapter);

    }

    //=========各项空间设置的回调

    public IsFillRowCallback fillRowCallback;

    public void setIsFillRowCallback(IsFillRowCallback fillRowCallback) {
        this.fillRowCallback = fillRowCallback;
    }

    /**
     * Stores the value as given, without the below-2 clamp that the XML attribute gets.
     */
    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    //=========回调接口

    public interface IsFillRowCallback {
        //布局是否需要占满一行
        public boolean isFillRow(int posInAdapter);
    }
}
