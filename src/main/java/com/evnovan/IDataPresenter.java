package com.evnovan;

/**
 * 对外接口
 */

public interface IDataPresenter {
    //更新
    String getUpdateConfig();
    //分流
    String getDiversionConfig();
    //评论
    String getCommentConfig();
}
