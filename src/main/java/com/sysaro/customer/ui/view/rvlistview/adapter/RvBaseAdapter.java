/*
 * Base adapter for RvBaseViewHolder rows. Binding hands each holder its position and the item of
 * mData at that position, and subclasses supply onCreateViewHolder. mData is the caller's own list
 * and is read on every call, so changes to it show only after the matching notify call.
 */
package com.sysaro.customer.ui.view.rvlistview.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.sysaro.customer.ui.view.rvlistview.holder.RvBaseViewHolder;

import java.util.List;

/**
 * Adapter over a list the caller owns: each holder binds mData.get(position). A null list shows
 * no items.
 */
public abstract class RvBaseAdapter<T> extends RecyclerView.Adapter<RvBaseViewHolder<T>> {
    public Context mContext;
    public List<T> mData;

    public RvBaseAdapter(Context context, @Nullable List<T> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public void onBindViewHolder(@NonNull RvBaseViewHolder<T> holder, int position) {
        // This is reached only for positions below getItemCount, so a null mData is never read
        // here.
        holder.bindData(position, mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }
}
