package com.soldanex.femi;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
