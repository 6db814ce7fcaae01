package com.garretix.download;

public final class BuildConfig {
}
