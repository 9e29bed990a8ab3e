package com.selvilor.specialtyrx;

/**
 * The build's constants (normally written by the Android build, which this Maven build does not
 * run): the build type that the debug-only screens check.
 */
public final class BuildConfig {
    public static final String BUILD_TYPE = "release";

    private BuildConfig() {
    }
}
