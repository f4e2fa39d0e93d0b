package com.draverel.bumper.plugin;

/**
 * The type of time when the plugin should be started.
 */
public enum StartType {
    /**
     * Plugin should start in early stage.
     */
    IMMEDIATE,

    /**
     * Plugin should start after register exception
     */
    REGISTER_EXCEPTION
}
