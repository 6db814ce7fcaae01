/*
 * Writes a whole string to a file in one go. Opening the stream truncates any old content, and it
 * fails if the folder does not exist.
 */
package com.youzan.spiderman.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class IOUtils {

    /** Replaces the file's content with content in UTF-8. */
    public static void writeStringToFile(String path, String content) throws IOException {
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }
}
