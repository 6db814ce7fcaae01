package com.alvinor.ptrlib;

public final class BuildConfig {
}
