/*
 * Holds the UTF-8 charset name as a constant; it cannot be instantiated.
 */
package com.draverel.bumper.common;

public final class EncodingConstants {


    public static final String UTF8_NAME = "utf-8";

    private EncodingConstants() {
    }
}
