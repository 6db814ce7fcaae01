/*
 * Holds the library's settings as mutable static fields that other classes read at the moment they
 * use them, so a change made at start-up applies to every later call.
 */
package xh.basic;

/**
 * xh.basic 的全局配置。应用可继承本类（如 test.TestConf）并在启动时改写这些静态字段。
 * Times are in milliseconds, sizes in bytes.
 */
public class BasicConf {
    public static String file_sdCardDir = "/xhbasic";
    public static String file_dataDir = "/xhbasic/file";
    public static String file_encoding = "UTF-8";
    public static boolean log_isDebug = false;
    public static boolean log_save2file = false;

    public static String log_tag_all = "xh_all";
    public static String log_tag_default = "xh_default";
    public static String log_tag_img = "xh_img";
    public static String log_tag_net = "xh_network";

    /**
     * doGet uses net_timeout_get, doPost uses net_timeout_post, getInputStream uses net_timeout,
     * and upLoadMP4 uses six times net_timeout, which is 120000 ms by default.
     */
    public static int net_timeout = 20000;
    public static int net_timeout_get = 6000;
    public static int net_timeout_post = 20000;
    /**
     * An empty value means image requests carry no Referer header.
     */
    public static String net_imgRefererUrl = "";
    public static boolean net_imgUploadJpg = true;
    public static String net_encode = "UTF-8";
    public static int net_imgUploadWidth = 900;
    public static int net_imgUploadHeight = 900;
    public static int net_imgUploadKb = 300;
    public static String net_domain2ipJson = "";

    /**
     * 250 MiB is 262144000 bytes, well inside the int range.
     */
    public static int img_diskCacheSize = 250 * 1024 * 1024;
}
