/*
 * Lazily creates one shared image loader under a class lock.
 */
package com.sysaro.customer.network;

import android.content.Context;

import xh.basic.internet.img.UtilLoadImage;

public class LoadImage extends UtilLoadImage {

    public static volatile LoadImage instance;
    public static Context appContext;

    public LoadImage(Context context) {
        super(context);
    }

    /**
     * appContext must be set before the first call; the instance is built from whatever it holds
     * then, and later calls return that same object.
     */
    public static LoadImage getInstance() {
        synchronized (LoadImage.class) {
            if (instance == null) {
                instance = new LoadImage(appContext);
            }
            return instance;
        }
    }

}
