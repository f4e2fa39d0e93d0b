/*
 * Wraps getDeclaredMethod and getDeclaredField in one shared ReflectionLookup, LOOKUP, which
 * ReflectionAccessor also calls; findField is the public entry for fields.
 */
package com.draverel.bumper.reflect;

import com.draverel.bumper.common.ReflectionLookup;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Plain reflection on the members a class declares itself. Each member found is made
 * accessible; a missing one yields null.
 */
public final class LegacyReflection {

    /**
     * Only members declared on target itself are found: an inherited method or field yields null,
     * as does a parameter list that matches no declared method.
     */
    static final ReflectionLookup LOOKUP = new ReflectionLookup() {
        @Override
        public Method findMethod(Class<?> target, String name, Class... parameters) {
            try {
                Method method = target.getDeclaredMethod(name, parameters);
                // setAccessible lets private members be called or read; it runs again on every
                // lookup, since nothing is cached here.
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                return null;
            }
        }

        @Override
        public Field findField(Class<?> target, String name) {
            try {
                Field field = target.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                return null;
            }
        }
    };

    private LegacyReflection() {
    }

    public static Field findField(Class<?> clazz, String name) {
        return LOOKUP.findField(clazz, name);
    }
}
