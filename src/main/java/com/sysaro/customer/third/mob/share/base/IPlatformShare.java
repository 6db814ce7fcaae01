/*
 * Marker interface with no methods, implemented by BasePlatformShare.
 */
package com.sysaro.customer.third.mob.share.base;

public interface IPlatformShare {

}
