/*
 * Stand-in for the device's feature configuration, which no registry serves. It reads Java system
 * properties in its place: a feature's value is the system property named by its tag.
 */
package com.samsung.android.feature;

public class FloatingFeature {
    private static final FloatingFeature sInstance = new FloatingFeature();

    public static FloatingFeature getInstance() {
        return sInstance;
    }

    public int getInteger(String tag, int defaultValue) {
        return Integer.getInteger(tag, defaultValue);
    }
}
