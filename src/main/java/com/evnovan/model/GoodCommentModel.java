package com.evnovan.model;

public class GoodCommentModel implements IModelVisible {
    public boolean highlighted;
    public boolean pinned;
    public ContentModel content ; //内容
    public int count;
    public int type;
    /**
     * Shown when either highlighted or pinned is set; count plays no part.
     */
    @Override
    public boolean isVisible() {
        return highlighted || pinned;
    }

    public ContentModel getContent() {
        return content;
    }

    public int getCount() {
        return count;
    }

    public int getType() {
        return type;
    }

    /** Shown to ordinary users ("isShow"). */
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /** Minutes that must pass between two comment dialogs ("showTimeInterval"). */
    public void setType(int type) {
        this.type = type;
    }

    /** How many times the comment dialog may show ("showNum"). */
    public void setCount(int count) {
        this.count = count;
    }

    /** Shown to SK users ("isSKShow"). */
    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setContent(ContentModel content) {
        this.content = content;
    }
}
