package com.evnovan.model;

import java.util.ArrayList;

/**
 * Visibility comes only from the visible flag; content, items and position are not consulted.
 */
public class DiversionModel implements IModelVisible {
    //是否显示
    public boolean visible;
    public ContentModel content;   //内容
    public ArrayList<DiversionItem> items;
    public int position;
    public int type;

    @Override
    public boolean isVisible() {
        return visible;
    }

    public ContentModel getContent() {
        return content;
    }

    public ArrayList<DiversionItem> getItems() {
        return items;
    }

    public int getPosition() {
        return position;
    }

    public int getType() {
        return type;
    }
}
