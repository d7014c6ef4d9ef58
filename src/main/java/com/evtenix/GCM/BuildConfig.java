package com.evtenix.GCM;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
