/*
 * Serializable order tab: a title and a type restricted to OrderActivity.TabType values.
 */
package com.sysaro.customer.model;

import com.sysaro.customer.ui.activity.OrderActivity;

import java.io.Serializable;

public class OrderTab  implements Serializable {

    public String title;
    @OrderActivity.TabType
    public String type;
}
