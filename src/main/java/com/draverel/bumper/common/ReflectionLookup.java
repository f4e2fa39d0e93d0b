package com.draverel.bumper.common;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Looks up methods and fields of a class by name.
 */
public interface ReflectionLookup {

    /**
     * parameters are the parameter types of the wanted method, in declaration order.
     */
    Method findMethod(Class<?> target, String name, Class... parameters);

    Field findField(Class<?> target, String name);
}
