/*
 * Contract for anything that can show and hide a loading indicator.
 */
package com.sysaro.customer.interfaces;

public interface LoadingDelegate {
    void showLoading();
    void hideLoading();
}
