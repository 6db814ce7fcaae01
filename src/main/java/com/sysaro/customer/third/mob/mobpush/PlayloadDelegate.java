/*
 * Declares an empty class with no fields or methods.
 */
package com.sysaro.customer.third.mob.mobpush;

public class PlayloadDelegate {
}
