/*
 * Lazily created single store whose name "file" gives it the "index_file" path and tags its lines.
 */
package com.youzan.spiderman.store;

/**
 * The index of cached files.
 */
public class FileStore extends Store {

    private static FileStore instance;

    private FileStore() {
        super("file");
    }

    public static synchronized FileStore getInstance() {
        if (instance == null) {
            instance = new FileStore();
        }
        return instance;
    }
}
