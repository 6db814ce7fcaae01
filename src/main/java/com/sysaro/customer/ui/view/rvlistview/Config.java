/*
 * Declares an empty public class with no members in this package.
 */
package com.sysaro.customer.ui.view.rvlistview;

public class Config {
}
