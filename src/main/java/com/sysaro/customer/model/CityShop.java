/*
 * Holds a shop name together with a map of string attributes.
 */
package com.sysaro.customer.model;

import java.util.Map;

public class CityShop {

    public String name;
    public Map<String, String> attributes;
}
