package com.telvavo.sunshinereader;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
