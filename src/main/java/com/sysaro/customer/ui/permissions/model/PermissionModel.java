package com.sysaro.customer.ui.permissions.model;

/**
 * Pairs a permission name with its request code; state starts at 0 and is set through setState.
 */
public class PermissionModel {
    public String name;
    public int state = 0;
    public int requestCode;

    public  PermissionModel(String name, int requestCode){
        this.name = name;
        this.requestCode = requestCode;
    }

    public String getName(){
        return name;
    }

    public void setState(int state){
        this.state = state;
    }

    public int getState(){
        return state;
    }

    public int getRequestCode(){
        return requestCode;
    }

}
