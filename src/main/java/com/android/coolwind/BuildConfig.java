package com.android.coolwind;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
