package net.melvelia.acbfhb10460.mobilesougou;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public final static boolean DEBUG = false;
}
