/*
 * Supplies a page's name and a map of page details; either may be null.
 */
package com.youzan.mobile.growinganalytics;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

public interface PageInfoCollectHelper {

    @Nullable
    Map<String, String> getPageInfo();

    @Nullable
    String getPageName();
}
