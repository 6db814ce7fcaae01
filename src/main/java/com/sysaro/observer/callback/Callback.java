/*
 * A one-method listener handed each value of type T.
 */
package com.sysaro.observer.callback;

public interface Callback<T> {
    void onEvent(T t);
}
