/*
 * Static helpers for external-storage paths, SharedPreferences files and plain files on disk. None
 * of them keeps state. loadFile hands its stream to the caller, while saveFileToCompletePath takes
 * the stream it is given and closes it.
 */
package xh.basic.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import xh.basic.BasicConf;

/**
 * 文件及本地存储工具
 */
public class UtilFile {

    /**
     * SD卡上本库的目录，以"/"结尾
     */
    public static String getSDDir() {
        // file_sdCardDir starts with "/", so with "/xhbasic" the result is the external storage
        // root followed by "/xhbasic/".
        return Environment.getExternalStorageDirectory().getAbsolutePath() + BasicConf.file_sdCardDir + "/";
    }

    /**
     * 读取SharedPreferences文件file中key的值；没有时返回""，从不返回null
     */
    public static Object loadShared(Context context, String file, String key) {
        // getAll returns each value in its stored type, so callers must cast; a stored "" looks
        // the same as a missing key.
        Object value = context.getSharedPreferences(file, Context.MODE_PRIVATE).getAll().get(key);
        return value == null ? "" : value;
    }

    /**
     * 保存字符串；value为null时删除该key
     */
    public static void saveShared(Context context, String file, String key, String value) {
        // apply updates memory at once and writes to disk in the background.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * 保存map中的每一项
     */
    public static void saveShared(Context context, String file, Map<String, String> map) {
        SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        // One editor and one apply, so all entries are committed together.
        editor.apply();
    }

    public static boolean saveFileToCompletePath(String path, InputStream in) {
        return saveFileToCompletePath(path, in, false);
    }

    /**
     * 将流写入完整路径的文件（目录不存在时创建），写完关闭流。
     * @return false when there is no stream or writing failed
     */
    public static boolean saveFileToCompletePath(String path, InputStream in, boolean append) {
        if (in == null) {
            return false;
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        // Declaring in as a resource closes it even when writing fails. If the folders could not
        // be made, opening the output throws and false is returned.
        try (InputStream input = in; OutputStream out = new FileOutputStream(file, append)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = input.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            UtilLog.reportError("saveFile:" + path, e);
            return false;
        }
    }

    /**
     * 文件存在且在minutes分钟内修改过时返回该文件，否则返回null；minutes小于0时不看修改时间
     */
    public static File ifFileModifyByCompletePath(String path, long minutes) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        // With minutes 5 the limit is 300000 ms: a file changed 6 minutes ago (360000 ms) gives
        // null, while one changed exactly 5 minutes ago is still returned.
        if (minutes >= 0 && System.currentTimeMillis() - file.lastModified() > minutes * 60 * 1000) {
            return null;
        }
        return file;
    }

    /**
     * 打开文件的输入流，文件不存在时返回null；由调用者关闭
     */
    public static InputStream loadFile(String path) {
        try {
            return new FileInputStream(path);
        } catch (FileNotFoundException e) {
            // FileInputStream also throws this for a folder or an unreadable file, so those give
            // null too.
            return null;
        }
    }
}
