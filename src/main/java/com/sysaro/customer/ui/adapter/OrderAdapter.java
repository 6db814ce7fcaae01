/*
 * Shows OrderModel rows in a RecyclerView with two row layouts: orders with at most one good use
 * OrderSingleItem, and orders with more use OrderMultipleItem, which is also handed one
 * RecycledViewPool shared by the whole adapter. The four listener fields are read when a holder is
 * constructed and copied onto its view, so the setters should be called before the list creates
 * its first rows. Binding passes the position and model straight to the row view.
 */
package com.sysaro.customer.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.sysaro.customer.model.OrderModel;
import com.sysaro.customer.ui.listener.OnItemClickListener;
import com.sysaro.customer.ui.listener.OnLongClickListener;
import com.sysaro.customer.ui.view.BaseOrderItem;
import com.sysaro.customer.ui.view.OrderMultipleItem;
import com.sysaro.customer.ui.view.OrderSingleItem;
import com.sysaro.customer.ui.view.rvlistview.adapter.RvBaseAdapter;
import com.sysaro.customer.ui.view.rvlistview.holder.RvBaseViewHolder;

import java.util.List;

public class OrderAdapter extends RvBaseAdapter<OrderModel> {
    /**
     * Returned by getItemViewType and matched in onCreateViewHolder; any other value falls to the
     * default branch.
     */
    private static final int TYPE_SINGLE = 1;
    private static final int TYPE_MULTIPLE = 2;

    public OnItemClickListener<OrderModel> itemClickListener;
    public OnLongClickListener<OrderModel> longClickListener;
    public BaseOrderItem.OnLeftClickListener<OrderModel> leftClickListener;
    public BaseOrderItem.OnRightClickListener<OrderModel> rightClickListener;

    /**
     * Created once per adapter and passed to every multiple-good row, so all those rows use the
     * same pool instance instead of one each.
     */
    public RecyclerView.RecycledViewPool recycledViewPool;

    public OrderAdapter(Context context, @Nullable List<OrderModel> data) {
        super(context, data);
        recycledViewPool = new RecyclerView.RecycledViewPool();
    }

    /**
     * Only holders created after this call see the new listener, since each holder copies the
     * field in its constructor; the other three setters behave the same way.
     */
    public void setItemClickListener(OnItemClickListener<OrderModel> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setLongClickListener(OnLongClickListener<OrderModel> longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setLeftClickListener(BaseOrderItem.OnLeftClickListener<OrderModel> leftClickListener) {
        this.leftClickListener = leftClickListener;
    }

    public void setRightClickListener(BaseOrderItem.OnRightClickListener<OrderModel> rightClickListener) {
        this.rightClickListener = rightClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // A null order, a null goods list, or zero or one goods all give TYPE_SINGLE; for example,
        // an order with three goods gives TYPE_MULTIPLE.
        return mData.get(position) == null
                || mData.get(position).getGoods() == null
                || mData.get(position).getGoods().size() <= 1 ? TYPE_SINGLE : TYPE_MULTIPLE;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    @Override
    public RvBaseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        // Every case assigns holder, including the default case, which builds a single-good row,
        // so the method never returns null.
        RvBaseViewHolder<OrderModel> holder = null;
        switch (viewType) {
            case TYPE_SINGLE: {
                OrderSingleItem itemView = new OrderSingleItem(mContext);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                itemView.setLayoutParams(params);

                holder = new OrderSingleVH(itemView);
                break;
            }
            case TYPE_MULTIPLE: {
                OrderMultipleItem itemView = new OrderMultipleItem(mContext);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                itemView.setLayoutParams(params);
                // Set at creation, before the row is ever bound.
                itemView.setRecyclerViewPool(recycledViewPool);

                itemView.setLeftClickListener(leftClickListener);
                itemView.setRightClickListener(rightClickListener);

                holder = new OrderMultipleVH(itemView);
                break;
            }
            default: {
                OrderSingleItem itemView = new OrderSingleItem(mContext);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                itemView.setLayoutParams(params);
                itemView.setLeftClickListener(leftClickListener);
                itemView.setRightClickListener(rightClickListener);

                holder = new OrderSingleVH(itemView);
                break;
            }
        }
        return holder;
    }

    /**
     * Inner class, so its constructor reads the adapter's listener fields as they are at that
     * moment and wires left, right, item-click and order-number long-click onto the multiple-good
     * view.
     */
    class OrderMultipleVH extends RvBaseViewHolder<OrderModel> {
        public OrderMultipleItem itemView;

        public OrderMultipleVH(@NonNull OrderMultipleItem itemView) {
            super(itemView);
            this.itemView = itemView;

            itemView.setLeftClickListener(leftClickListener);
            itemView.setRightClickListener(rightClickListener);

            itemView.setOnItemClickListener(itemClickListener);
            itemView.setOnOrderNumLongClickListener(longClickListener);
        }

        @Override
        public void bindData(int position, @Nullable OrderModel data) {
            itemView.bind(position, data);
        }
    }

    /**
     * Same wiring for single-good rows; getItemViewType sends null orders here, so bindData can
     * receive a null model.
     */
    class OrderSingleVH extends RvBaseViewHolder<OrderModel> {
        public OrderSingleItem itemView;

        public OrderSingleVH(@NonNull OrderSingleItem itemView) {
            super(itemView);
            this.itemView = itemView;

            itemView.setLeftClickListener(leftClickListener);
            itemView.setRightClickListener(rightClickListener);

            itemView.setOnItemClickListener(itemClickListener);
            itemView.setOnOrderNumLongClickListener(longClickListener);
        }

        @Override
        public void bindData(int position, @Nullable OrderModel data) {
            itemView.bind(position, data);
        }
    }
}
