/*
 * Shows GoodModel items in a RecyclerView with a single row type, building each row as a
 * GoodsMultipleItem in code and binding it by passing the position and model straight to that view
 * through GoodsHolder.
 */
package com.sysaro.customer.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.sysaro.customer.model.GoodModel;
import com.sysaro.customer.ui.view.GoodsMultipleItem;
import com.sysaro.customer.ui.view.rvlistview.adapter.RvBaseAdapter;
import com.sysaro.customer.ui.view.rvlistview.holder.RvBaseViewHolder;

import java.util.List;

public class GoodsAdapter extends RvBaseAdapter<GoodModel> {

    public GoodsAdapter(Context context, @Nullable List<GoodModel> data) {
        super(context, data);
    }

    @NonNull
    @Override
    public RvBaseViewHolder<GoodModel> onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        // Rows are built in code rather than inflated, so layout params must be set here;
        // wrap-content on both axes lets each row size itself to its own content.
        GoodsMultipleItem itemView = new GoodsMultipleItem(mContext);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        itemView.setLayoutParams(params);
        return new GoodsHolder(itemView);
    }

    class GoodsHolder extends RvBaseViewHolder<GoodModel> {
        /**
         * Typed reference to the row view, so bindData can call bind without a cast.
         */
        public GoodsMultipleItem itemView;

        public GoodsHolder(@NonNull GoodsMultipleItem itemView) {
            super(itemView);
            this.itemView = itemView;
        }

        @Override
        public void bindData(int position, @Nullable GoodModel data) {
            itemView.bind(position, data);
        }
    }
}
