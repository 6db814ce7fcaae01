/*
 * Order row for several goods, shown as a horizontal list inside the base layout's goods area.
 * initContent runs from the base constructor and builds the list, an adapter over goodsList, item
 * clicks that forward the whole order, spacing between items, and a scroll listener. bind refills
 * the shared list from the order, resets the measured scroll size, sets the right shadow by goods
 * count, scrolls to the start and then reapplies the order's saved offset. The scroll listener
 * writes the current offset back onto the bound order and hides the right shadow once the end is
 * reached.
 */
package com.sysaro.customer.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sysaro.customer.model.GoodModel;
import com.sysaro.customer.model.OrderModel;
import com.sysaro.customer.ui.adapter.GoodsAdapter;
import com.sysaro.customer.ui.view.rvlistview.RvHorizontalListView;
import com.sysaro.customer.ui.view.rvlistview.RvListView;
import com.sysaro.customer.utils.ToolsDevice;

import java.util.ArrayList;
import java.util.List;

public class OrderMultipleItem extends BaseOrderItem {
    public RvHorizontalListView listView;
    public GoodsAdapter adapter;
    /**
     * Created in initContent and held by the adapter. bind refills this same object, so it must
     * not be replaced or given a declaration initializer.
     */
    public List<GoodModel> goodsList;
    public RecyclerView.OnScrollListener scrollListener;
    // 水平滚动范围
    public int scrollRange;
    // 可视区域范围
    public int scrollExtent;

    public OrderMultipleItem(Context context) {
        super(context);
    }

    @Override
    public void bind(final int position, OrderModel order) {
        // 初始化成员
        super.bind(position, order);

        // The goods list must be non-null, because addAll and size both use it.
        List<GoodModel> goods = order.getGoods();

        // The list is refilled in place instead of replaced, because the adapter was built on this
        // instance.
        goodsList.clear();
        goodsList.addAll(goods);

        // 初始化水平滚动范围
        scrollRange = 0;
        // Reset so that the next scroll callback measures this order's list rather than the
        // previous one.
        scrollExtent = 0;
        // Four or more goods show the shadow before any scrolling, so 3 goods hide it and 4 show
        // it. The scroll listener takes over after that.
        shadowRight.setVisibility(goods.size() >= 4 ? View.VISIBLE : View.GONE);

        // The list goes back to the start first, so the saved offset below is applied from
        // position 0 and not added to a recycled row's old position.
        listView.scrollToPosition(0);
        // 更新adapter
        adapter.notifyDataSetChanged();

        // 保持滚动距离
        if (order.getScrollOffset() > 0) {
            // The horizontal offset saved in onScrolled, so the row returns to where
            // the user left it.
            listView.scrollBy(order.getScrollOffset(), 0);
        }
    }

    @Override
    public void initContent(){
        int margin20 = ToolsDevice.dp2px(getContext(), 20);
        int space5 = ToolsDevice.dp2px(getContext(), 5);
        int space15 = ToolsDevice.dp2px(getContext(), 15);

        // listView
        listView = new RvHorizontalListView(getContext());
        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        param.leftMargin = margin20;
        param.rightMargin = margin20;
        goodsLayout.addView(listView, param);

        // adapter
        goodsList = new ArrayList<>();
        adapter = new GoodsAdapter(getContext(), goodsList);
        // 设置适配器
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new RvListView.OnItemClickListener() {

            @Override
            public void onItemClick(View itemView, RecyclerView.ViewHolder holder, int position) {
                // Tapping any goods tile acts as a tap on the whole order row.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(order);
                }
            }
        });
        listView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                getItemOffsets(outRect, ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition(), parent);

                // 首项左侧、末项右侧不留间距
                int position = parent.getChildAdapterPosition(view);
                // The first item gets no left gap and the last gets no right gap; other sides get
                // 5 dp, and top and bottom get 15 dp. With three items that gives (0,15,5,15),
                // (5,15,5,15) and (5,15,0,15) in dp, so neighbours sit 10 dp apart.
                boolean last = position == parent.getAdapter().getItemCount() - 1;
                boolean first = position == 0;
                int left = first ? 0 : space5;
                int right = last ? 0 : space5;
                outRect.set(left, space15, right, space15);
            }
        });

        // Forwards both callbacks to the external listener before doing this row's own work.
        listView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(recyclerView, newState);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (scrollListener != null) {
                    scrollListener.onScrolled(recyclerView, dx, dy);
                }
                // 保存滚动距离
                int offset = recyclerView.computeHorizontalScrollOffset();
                // Stored on the order so that the next bind of this order restores the same
                // horizontal position.
                order.setScrollOffset(offset);
                // 当前item滚动的距离超过滚动范围，隐藏右侧阴影
                if (scrollRange == 0) {
                    // Measured on the first callback after each bind, because bind resets
                    // scrollRange to 0.
                    scrollRange = recyclerView.computeHorizontalScrollRange();
                    scrollExtent = recyclerView.computeHorizontalScrollExtent();
                }
                // With range 1000 and extent 400, an offset of 600 reaches the end and hides the
                // shadow, while 599 shows it.
                if (offset + scrollExtent >= scrollRange) {
                    shadowRight.setVisibility(GONE);
                } else {
                    shadowRight.setVisibility(VISIBLE);
                }
            }
        });
    }

    public void setOnScrollListener(RecyclerView.OnScrollListener l) {
        scrollListener = l;
    }

    /**
     * Lets many rows share one pool of goods tile views.
     */
    public void setRecyclerViewPool(RecyclerView.RecycledViewPool pool) {
        listView.setRecycledViewPool(pool);
    }
}
