/*
 * Overwrites the inherited static configuration fields with test values for file paths, logging
 * tags, network timeouts and image-upload limits.
 */
package test;

import xh.basic.BasicConf;

public class TestConf extends BasicConf {

    public static void applyDefaults() {
        file_sdCardDir = "/xhbasic";
        file_dataDir = "/jar.xh.basic.test/file";
        file_encoding = "UTF-8";
        log_isDebug = true;
        log_save2file = false;

        log_tag_all = "xh_all";
        log_tag_default = "xh_default";
        log_tag_img = "xh_img";
        log_tag_net = "xh_network";

        net_timeout = 20000;
        net_timeout_get = 6000;
        net_timeout_post = 20000;
        net_imgRefererUrl = "www.recipes.example";
        net_imgUploadJpg = true;
        net_encode = "UTF-8";
        net_imgUploadWidth = 900;
        net_imgUploadHeight = 900;
        net_imgUploadKb = 300;
        // Because log_isDebug is set to true just above, this branch is skipped and the
        // domain-to-IP mapping keeps its inherited value.
        if (!log_isDebug) {
            net_domain2ipJson = "{'apis.recipes.example':[{'ip':'203.0.113.10','weight':100}]," + "'apis.hub.example':[{'ip':'203.0.113.20','weight':100}]" + "}";
        }
    }

}
