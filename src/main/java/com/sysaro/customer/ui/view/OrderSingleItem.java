/*
 * Order row for a single goods: initContent puts one GoodsSingleItem into the base layout's goods
 * area. bind fills the shared header, binds the order's first goods into that item and hides the
 * right shadow.
 */
package com.sysaro.customer.ui.view;

import android.content.Context;

import com.sysaro.customer.model.OrderModel;

public class OrderSingleItem extends BaseOrderItem {
    public GoodsSingleItem goodsItem;

    public OrderSingleItem(Context context) {
        super(context);
    }

    @Override
    public void bind(int position, OrderModel order) {
        super.bind(position, order);
        // Only the first goods is shown, and the order must have at least one, or get(0) throws.
        goodsItem.bind(0, order.getGoods().get(0));
        goodsItem.setVisibility(VISIBLE);
        shadowRight.setVisibility(GONE);
    }

    @Override
    public void initContent() {
        goodsItem = new GoodsSingleItem(getContext());
        goodsLayout.addView(goodsItem);
    }
}
