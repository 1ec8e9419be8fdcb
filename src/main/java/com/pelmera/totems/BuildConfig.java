package com.pelmera.totems;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
