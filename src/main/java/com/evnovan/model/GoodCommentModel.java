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
}
