package com.sysaro.customer.ui.permissions.model;

/**
 * Pairs a name with a count; index starts at 0 and is set through setIndex.
 */
public class PermissionModel {
    public String name;
    public int index = 0;
    public int count;

    public  PermissionModel(String name, int count){
        this.name = name;
        this.count = count;
    }

    public String getName(){
        return name;
    }

    public void setIndex(int state){
        index = state;
    }

    public int getIndex(){
        return index;
    }

    public int getCount(){
        return count;
    }

}
