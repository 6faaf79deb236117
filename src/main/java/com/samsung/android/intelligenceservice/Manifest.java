/*
 * Holds the permission string that callers need in order to read place data.
 */
package com.samsung.android.intelligenceservice;

public final class Manifest {
    public static final class permission {
        public static final String READ_DATA="com.samsung.android.internal.intelligence.useranalysis.permission.READ_DATA";
    }
}
