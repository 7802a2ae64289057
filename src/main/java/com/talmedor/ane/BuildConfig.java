package com.talmedor.ane;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
