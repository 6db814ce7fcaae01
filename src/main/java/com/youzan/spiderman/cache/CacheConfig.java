/*
 * Builds the cache's file and index paths under a fixed folder inside java.io.tmpdir. The property
 * is read again on every call, and the folders are not created here.
 */
package com.youzan.spiderman.cache;

import java.io.File;

/**
 * Where the web cache keeps its files: under "spiderman" in java.io.tmpdir, which Android points
 * at the app's cache folder.
 */
public class CacheConfig {

    private static File root() {
        return new File(System.getProperty("java.io.tmpdir"), "spiderman");
    }

    /** The folder of the cached files. */
    public static String getFilePath() {
        return new File(root(), "file").getPath();
    }

    /** The index of all cached entries; each store keeps its own part beside it ("index_<store>"). */
    public static String getIndexPath() {
        return new File(root(), "index").getPath();
    }
}
