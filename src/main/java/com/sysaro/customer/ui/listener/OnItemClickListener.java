/*
 * Callback for a click on one item, handing over that item's data.
 */
package com.sysaro.customer.ui.listener;

/**
 * @description: Item的点击事件
 */
public interface OnItemClickListener<T> {
    void onItemClick(T data);
}
