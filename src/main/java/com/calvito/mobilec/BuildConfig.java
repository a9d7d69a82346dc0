package com.calvito.mobilec;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
