/*
 * Empty interface; it declares no constants or methods.
 */
package com.sysaro.customer.interfaces;

public interface EventConstant {
}
