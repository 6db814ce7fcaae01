package com.evnovan.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Visibility comes only from the visible flag; content, items and showNum are not consulted.
 */
public class DiversionModel implements IModelVisible {
    //是否显示
    public boolean visible;
    public ContentModel content;   //内容
    public ArrayList<DiversionItem> items;
    public int showNum;
    public int showTimeInterval;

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

    public int getShowNum() {
        return showNum;
    }

    public int getShowTimeInterval() {
        return showTimeInterval;
    }

    /** Minutes that must pass between two diversion dialogs ("showTimeInterval"). */
    public void setShowTimeInterval(int showTimeInterval) {
        this.showTimeInterval = showTimeInterval;
    }

    /** How many times the diversion dialog may show ("showNum"). */
    public void setShowNum(int showNum) {
        this.showNum = showNum;
    }

    public void setContent(ContentModel content) {
        this.content = content;
    }

    public void setItems(List<DiversionItem> items) {
        this.items = new ArrayList<>(items);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
