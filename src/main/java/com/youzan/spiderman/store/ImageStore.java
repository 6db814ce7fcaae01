/*
 * Lazily created single store whose name "image" gives it the "index_image" path and tags its
 * lines.
 */
package com.youzan.spiderman.store;

/**
 * The index of cached images.
 */
public class ImageStore extends Store {

    private static ImageStore instance;

    private ImageStore() {
        super("image");
    }

    public static synchronized ImageStore getInstance() {
        if (instance == null) {
            instance = new ImageStore();
        }
        return instance;
    }
}
