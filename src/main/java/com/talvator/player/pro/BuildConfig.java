package com.talvator.player.pro;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
