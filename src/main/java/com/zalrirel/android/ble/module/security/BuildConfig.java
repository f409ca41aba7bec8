package com.zalrirel.android.ble.module.security;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
