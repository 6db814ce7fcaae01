package com.rendavo;

public final class BuildConfig {
}
