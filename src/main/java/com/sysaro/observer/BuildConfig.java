package com.sysaro.observer;

public final class BuildConfig {
}
