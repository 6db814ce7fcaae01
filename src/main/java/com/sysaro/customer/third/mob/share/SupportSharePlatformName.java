/*
 * Declares an empty interface with no methods or constants.
 */
package com.sysaro.customer.third.mob.share;

public interface SupportSharePlatformName {
}
