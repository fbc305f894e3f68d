package com.valratix;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
