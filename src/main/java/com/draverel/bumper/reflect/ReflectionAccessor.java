/*
 * Method lookups go to LegacyReflection's LOOKUP, so they see only methods the class declares
 * itself, already opened for access.
 */
package com.draverel.bumper.reflect;

import java.lang.reflect.Method;

/**
 * Finds and calls methods with plain reflection.
 */
public final class ReflectionAccessor {
    private ReflectionAccessor() {
    }

    public static Method findMethod(Class<?> clazz, String name, Class... signature) {
        return LegacyReflection.LOOKUP.findMethod(clazz, name, signature);
    }

    /**
     * Calls the static no-argument method; a missing method throws NullPointerException.
     */
    public static Object invokeStatic(Class clazz, String name) throws Exception {
        // invoke(null) works only for a static method; an exception thrown inside it comes back
        // wrapped in InvocationTargetException.
        return findMethod(clazz, name).invoke(null);
    }
}
