/*
 * Writes a string to a path by way of a sibling temp file. The content goes to the temp file, any
 * old file at the path is deleted, and the temp file is renamed into place. A partly written file
 * therefore never replaces the old one. Errors go to onError, which logs them.
 */
package com.youzan.spiderman.task;

import com.youzan.spiderman.utils.FileUtil;
import com.youzan.spiderman.utils.IOUtils;
import com.youzan.spiderman.utils.Logger;

import java.io.IOException;

public class WriteFileTask extends Task {

    public static final String TAG = "WriteFileTask";

    public String content;
    public String path;

    public WriteFileTask(String path, String content) {
        this.path = path;
        this.content = content;
    }

    public static WriteFileTask create(String path, String content) {
        return new WriteFileTask(path, content);
    }

    @Override
    public void execute() throws IOException {
        String desPath = path;
        // For example, "/a/index" gives "/a/index_tmp".
        String tempPath = String.format("%s_tmp", desPath);
        FileUtil.createFile(tempPath);
        IOUtils.writeStringToFile(tempPath, content);
        if (FileUtil.checkFileExists(desPath)) {
            // Between this delete and the rename, the target path briefly has no file.
            FileUtil.deleteFile(desPath);
        }
        FileUtil.renameToFile(tempPath, desPath);
    }

    @Override
    public void onError(Throwable t) {
        Logger.e(TAG, t);
    }
}
