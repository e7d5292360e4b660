package com.nordedor.webchat;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
