/*
 * Holds a single constant flag, a boxed Boolean set to false.
 */
package com.selvilor.specialtyrx;

public abstract class FeatureFlags {
    public static final Boolean enabledByDefault = false;
}
