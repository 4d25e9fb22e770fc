package com.valvivik.dzfstw.android;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
