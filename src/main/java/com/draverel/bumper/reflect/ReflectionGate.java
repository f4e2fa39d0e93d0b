/*
 * isEnabled is true only on API 28 and 29; every earlier or later level, Android 11 and above
 * included, gets false.
 */
package com.draverel.bumper.reflect;

import android.os.Build;

/**
 * Tells whether hidden members are looked up through the gated lookup. Reflecting through
 * Class's own methods passes the hidden-API check on Android 9 and 10; from Android 11 that is
 * refused, and plain reflection still reaches the members this library uses.
 */
public final class ReflectionGate {
    private ReflectionGate() {
    }

    public static boolean isEnabled() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.P || Build.VERSION.SDK_INT == Build.VERSION_CODES.Q;
    }
}
