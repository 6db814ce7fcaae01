/*
 * Static file helpers that turn failed java.io.File operations into IOExceptions or boolean
 * results.
 */
package com.youzan.spiderman.utils;

import java.io.File;
import java.io.IOException;

public class FileUtil {

    /** Creates the file, and its folders, when it does not exist yet. */
    public static void createFile(String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        // Folders are created first because createNewFile fails without them; a bare file name has
        // no parent and skips this step.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        // An existing file is left as it is, with its content intact.
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("cannot create " + path);
        }
    }

    public static boolean checkFileExists(String path) {
        return new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        // Returns false when nothing was deleted, for example when the path does not exist.
        return new File(path).delete();
    }

    public static void renameToFile(String from, String to) throws IOException {
        if (!new File(from).renameTo(new File(to))) {
            throw new IOException("cannot rename " + from + " to " + to);
        }
    }
}
