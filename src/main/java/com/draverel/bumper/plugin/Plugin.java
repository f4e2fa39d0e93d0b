package com.draverel.bumper.plugin;

import android.app.Application;

/**
 * Lifecycle base class. State reflects only the last base callback reached, so overrides that skip
 * super leave it stale.
 */
public abstract class Plugin {
    /**
     * Null until init runs.
     */
    private PluginState state;

    /**
     * Returns the name of the plugin, also used as its log tag.
     */
    public abstract String getName();

    public final PluginState getState() {
        return state;
    }

    /**
     * Called when the plugin is destroyed
     * Plugin is expected to perform its cleanup in this callback.
     *
     * <p>
     * Plugin implementations *must* call this super implementation.
     * </p>
     */
    public void destroy(){
        state = PluginState.DESTROYED;
    }

    /**
     * Called when plugin is initialized.
     * <p>
     * Plugin implementations *must* call this super implementation.
     * </p>
     */
    public void init(Application application) {
        state = PluginState.INITIALIZED;
    }

    /**
     * Called when the plugin is started
     * <p>
     * Plugin is expected to start itself in this callback.
     * </p>
     * <p>
     * Plugin implementations *must* call this super implementation.
     * </p>
     */
    public void start() {
        state = PluginState.STARTED;
    }

    /**
     * Ordinary plugins use IMMEDIATE. PluginGroup.startPluginsOfType compares this value by
     * identity to choose which children to start.
     */
    public StartType getStartType() {
        return StartType.IMMEDIATE;
    }

    /**
     * Called when the plugin is stopped
     * <p>
     * Plugin is expected to stop itself in this callback.
     * </p>
     * <p>
     * Plugin implementations *must* call this super implementation.
     * </p>
     */
    public void stop() {
        state = PluginState.STOPPED;
    }
}
