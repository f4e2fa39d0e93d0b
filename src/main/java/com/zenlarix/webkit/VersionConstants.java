/*
 * Reports fixed build and API version numbers and looks up a core version at run time by
 * reflection, falling back to the build version string.
 */
package com.zenlarix.webkit;

import java.lang.reflect.Field;

public final class VersionConstants {
    private static final String CONFIG_CLASS_NAME =
            "com.zenlarix.chromium.ZenlarixConfig";

    private static final int API_VERSION = 2;

    private VersionConstants() {
    }

    public static String getBuildVersion() {
        return "1.0.0";
    }

    public static String getCoreVersion() {
        try {
            Class<?> klass = Class.forName(CONFIG_CLASS_NAME);
            Field versionField = klass.getDeclaredField("VERSION");
            versionField.setAccessible(true);
            return (String) versionField.get(null);  // static field
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "1.0.0";
    }

    public static int getApiVersion() {
        return API_VERSION;
    }
}
