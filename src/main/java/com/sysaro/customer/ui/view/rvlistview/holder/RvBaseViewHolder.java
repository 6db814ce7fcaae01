/*
 * Base holder for RvBaseAdapter rows: subclasses fill their views in bindData and look them up
 * with findView.
 */
package com.sysaro.customer.ui.view.rvlistview.holder;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder that binds one item of type T; RvBaseAdapter hands it the position and the item.
 */
public abstract class RvBaseViewHolder<T> extends RecyclerView.ViewHolder {

    public RvBaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public abstract void bindData(int position, @Nullable T data);

    /**
     * The view type is inferred from the assignment, so a mismatched type fails with a
     * ClassCastException at the call site.
     */
    public <V extends View> V findView(int id) {
        return itemView.findViewById(id);
    }
}
