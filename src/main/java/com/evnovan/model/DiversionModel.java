package com.evnovan.model;

import java.util.ArrayList;
import java.util.List;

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

    /** Minutes that must pass between two diversion dialogs ("showTimeInterval"). */
    public void setType(int type) {
        this.type = type;
    }

    /** How many times the diversion dialog may show ("showNum"). */
    public void setPosition(int position) {
        this.position = position;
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
