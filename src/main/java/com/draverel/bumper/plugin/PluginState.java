package com.draverel.bumper.plugin;

/**
 * State of a plugin
 */
public enum PluginState {
    /**
     * Each value is set by the matching Plugin base callback; no transition order is enforced.
     */
    INITIALIZED, STARTED, STOPPED, DESTROYED
}
