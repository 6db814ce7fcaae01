/*
 * Sums the sizes of all files under a folder by walking it recursively.
 */
package com.sysaro.customer.utils;

import java.io.File;
import java.io.IOException;

public class FileManager {

    /**
     * Bytes of every file under the folder.
     *
     * @throws IOException when a folder's content can't be listed
     */
    public static long getFolderSize(File folder) throws IOException {
        File[] files = folder.listFiles();
        // listFiles returns null for a path that is not a folder or cannot be read. An exception
        // from any nested folder ends the whole sum.
        if (files == null) throw new IOException("cannot list " + folder);
        long size = 0;
        for (File file : files) {
            size += file.isDirectory() ? getFolderSize(file) : getFileSize(file);
        }
        return size;
    }

    /**
     * Bytes of the file, 0 when it does not exist.
     */
    public static long getFileSize(File file) {
        return file.length();
    }
}
