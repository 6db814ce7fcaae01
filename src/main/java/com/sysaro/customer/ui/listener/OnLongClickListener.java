/*
 * Callback for a long press on one item, handing over its data and returning a boolean.
 */
package com.sysaro.customer.ui.listener;

/**
 * @description: 长按数据
 */
public interface OnLongClickListener<T> {
    boolean onLongClick(T data);
}
