package com.sysaro.customer.network;

/***
 * 自定义回调处理
 */
public interface Callback {

    /**
     * 成功
     */
    void onSuccess();

    /**
     * 失败
     */
    void onFailed();
}
