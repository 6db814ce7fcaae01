package com.evnovan;

public final class BuildConfig {
}
