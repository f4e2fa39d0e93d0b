/*
 * Each lookup checks ReflectionGate.isEnabled at call time, so switching the gate affects every
 * later lookup.
 */
package com.draverel.bumper.common;

import com.draverel.bumper.reflect.LegacyReflection;
import com.draverel.bumper.reflect.ReflectionAccessor;
import com.draverel.bumper.reflect.ReflectionGate;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Uses the gated lookup when it is enabled, falling back to plain reflection otherwise.
 */
public final class ReflectionUtils {

    private ReflectionUtils() {
    }

    public static Field getField(Class<?> clazz, String name) {
        if (ReflectionGate.isEnabled()) {
            try {
                // Any Throwable from the gated lookup, including errors, is turned into a null
                // result.
                return GatedReflection.findField(clazz, name);
            } catch (Throwable ignored) {
                return null;
            }
        } else {
            // The plain field lookup goes through LegacyReflection, whereas the plain method
            // lookup below goes through ReflectionAccessor.
            return LegacyReflection.findField(clazz, name);
        }
    }

    public static Method getMethod(Class<?> clazz, String name, Class... signature) {
        if (ReflectionGate.isEnabled()) {
            try {
                // The signature varargs are passed unchanged, so a method with no parameters is
                // looked up with an empty array.
                return GatedReflection.findMethod(clazz, name, signature);
            } catch (Throwable ignored) {
                return null;
            }
        } else {
            return ReflectionAccessor.findMethod(clazz, name, signature);
        }
    }
}
