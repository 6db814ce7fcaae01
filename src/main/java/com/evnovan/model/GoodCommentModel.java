package com.evnovan.model;

public class GoodCommentModel implements IModelVisible {
    public boolean show;
    public boolean skShow;
    public ContentModel content ; //内容
    public int showNum;
    public int showTimeInterval;
    /**
     * Shown when either show or skShow is set; showNum plays no part.
     */
    @Override
    public boolean isVisible() {
        return show || skShow;
    }

    public ContentModel getContent() {
        return content;
    }

    public int getShowNum() {
        return showNum;
    }

    public int getShowTimeInterval() {
        return showTimeInterval;
    }

    /** Shown to ordinary users ("isShow"). */
    public void setShow(boolean show) {
        this.show = show;
    }

    /** Minutes that must pass between two comment dialogs ("showTimeInterval"). */
    public void setShowTimeInterval(int showTimeInterval) {
        this.showTimeInterval = showTimeInterval;
    }

    /** How many times the comment dialog may show ("showNum"). */
    public void setShowNum(int showNum) {
        this.showNum = showNum;
    }

    /** Shown to SK users ("isSKShow"). */
    public void setSkShow(boolean skShow) {
        this.skShow = skShow;
    }

    public void setContent(ContentModel content) {
        this.content = content;
    }
}
