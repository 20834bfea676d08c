package com.tortavex.wuliao;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
