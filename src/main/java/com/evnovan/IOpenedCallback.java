/*
 * Result callback for opening the app market page: success or failure.
 */
package com.evnovan;

public interface IOpenedCallback {
    void onSuccess();
    void onFailed();
}
