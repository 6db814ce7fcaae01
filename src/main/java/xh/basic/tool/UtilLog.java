/*
 * Writes log lines only while BasicConf.log_isDebug is set, at a level picked by one letter and
 * optionally headed by a stack frame; reportError writes at error level under the default tag
 * whatever that switch says.
 */
package xh.basic.tool;

import android.util.Log;

import xh.basic.BasicConf;

/**
 * 日志工具
 */
public class UtilLog {

    /**
     * Logs only when BasicConf.log_isDebug is set.
     * @param level "v", "d", "i", "w" or "e"
     * @param stackIndex the frame of the current stack named before the message, when the stack is that deep
     */
    public static void print(String tag, String level, String msg, int stackIndex) {
        if (!BasicConf.log_isDebug) {
            return;
        }
        // Frames are counted from the top of this thread's stack, so the caller of print lies a
        // few frames in; UtilString passes 3.
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // An index outside the stack leaves msg unchanged, so callers need no range check.
        if (stackIndex >= 0 && stackIndex < stack.length) {
            msg = stack[stackIndex] + "\n" + msg;
        }
        // "vdiwe" lists the levels in the order of Log.VERBOSE..Log.ERROR; anything else is verbose.
        Log.println(Log.VERBOSE + Math.max(0, "vdiwe".indexOf(level)), tag, msg);
    }

    /**
     * 报告错误，不受调试开关限制
     */
    public static void reportError(String msg, Throwable e) {
        Log.e(BasicConf.log_tag_default, msg, e);
    }
}
