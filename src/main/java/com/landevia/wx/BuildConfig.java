package com.landevia.wx;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
