/*
 * Annotation with no members, placed on getPlatformName's declaration.
 */
package com.sysaro.customer.third.mob.share.base;

public @interface PlatformType {
}
