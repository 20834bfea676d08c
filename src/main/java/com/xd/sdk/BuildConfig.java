package com.xd.sdk;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
