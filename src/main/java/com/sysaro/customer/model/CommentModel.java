/*
 * Carries an order's comment state: whether the comment button shows and the comment page URL.
 * Both are exposed as public fields and through accessors.
 */
package com.sysaro.customer.model;

public class CommentModel {

    public boolean showBtn;
    public String commentUrl;

    public String getCommentUrl() {
        return commentUrl;
    }

    public void setCommentUrl(String commentUrl) {
        this.commentUrl = commentUrl;
    }

    public void setShowBtn(boolean showBtn) {
        this.showBtn = showBtn;
    }

    public boolean isShowBtn() {
        return showBtn;
    }

    @Override
    public String toString() {
        return "CommentModel{" +
                "mShowBtn=" + showBtn +
                ", mCommentUrl='" + commentUrl + '\'' +
                '}';
    }
}
