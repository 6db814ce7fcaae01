/*
 * Declares an empty class with no fields or methods.
 */
package com.sysaro.customer.third.mob.share;

public class ShareHelper {
}
