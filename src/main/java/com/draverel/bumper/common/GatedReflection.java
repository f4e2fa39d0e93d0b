/*
 * Both helpers fetch Class's own lookup method, invoke it on the target class and turn off access
 * checks on the result. A lookup failure comes back wrapped in InvocationTargetException, for
 * example around a missing field's NoSuchFieldException.
 */
package com.draverel.bumper.common;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Looks members up by calling Class's own lookup methods through reflection, so the hidden-API
 * check sees the framework as the caller. Any failure is thrown.
 */
final class GatedReflection {
    private GatedReflection() {
    }

    static Field findField(Class<?> clazz, String name) throws Exception {
        Method getDeclaredField = Class.class.getDeclaredMethod("getDeclaredField", String.class);
        Field field = (Field) getDeclaredField.invoke(clazz, name);
        field.setAccessible(true);
        return field;
    }

    static Method findMethod(Class<?> clazz, String name, Class[] signature) throws Exception {
        // signature goes in whole as the Class[] argument of getDeclaredMethod; it is not spread
        // over invoke's varargs.
        Method getDeclaredMethod = Class.class.getDeclaredMethod("getDeclaredMethod", String.class, Class[].class);
        Method method = (Method) getDeclaredMethod.invoke(clazz, name, signature);
        method.setAccessible(true);
        return method;
    }
}
