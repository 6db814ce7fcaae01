/*
 * Generic result callback: onSuccess gets a typed value and onFailed gets nothing.
 */
package com.sysaro.customer.interfaces;

public interface OnResultCallback<T> {
    void onSuccess(T obj);
    void onFailed();
}
