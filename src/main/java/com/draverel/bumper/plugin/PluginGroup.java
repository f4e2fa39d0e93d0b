package com.draverel.bumper.plugin;

import android.app.Application;

import java.util.List;

/**
 * Composite plugin whose lifecycle callbacks are final and reach the children in list order.
 */
public abstract class PluginGroup extends Plugin {
    /**
     * Null until init, so destroy, start, stop and startPluginsOfType throw NullPointerException
     * if called first.
     */
    private List<Plugin> plugins;

    /**
     * Returns the name of the plugin group.
     */
    @Override
    public abstract String getName();

    /**
     * Creates the child plugins of the current plugin group
     */
    protected abstract List<Plugin> createPlugins();

    /**
     * Called when the plugin is destroyed
     * Plugin is expected to perform its cleanup in this callback.
     *
     * <p>
     * Destroys every child plugin as well.
     * </p>
     */
    @Override
    public final void destroy() {
        // The group is marked destroyed before any child, so a child that throws leaves the
        // group's state already changed.
        super.destroy();
        for (Plugin plugin : plugins) {
            plugin.destroy();
        }
    }

    /**
     * Called when plugin is initialized.
     * <p>
     * Creates the child plugins and initializes each of them.
     * </p>
     */
    @Override
    public final void init(Application application) {
        super.init(application);
        // createPlugins runs on every init; a null result throws in the loop below.
        plugins = createPlugins();
        for (Plugin plugin : plugins) {
            plugin.init(application);
        }
    }

    /**
     * Called when the plugin is started
     * <p>
     * Starts every child plugin as well.
     * </p>
     */
    @Override
    public final void start() {
        super.start();
        for (Plugin plugin : plugins) {
            plugin.start();
        }
    }

    /**
     * Called when the plugin is stopped
     * <p>
     * Stops every child plugin as well.
     * </p>
     */
    @Override
    public final void stop() {
        super.stop();
        for (Plugin plugin : plugins) {
            plugin.stop();
        }
    }

    /**
     * Starts only the children whose start type matches and leaves the group's own state
     * unchanged; children already started are started again.
     */
    public final void startPluginsOfType(StartType startType) {
        for (Plugin plugin : plugins) {
            if (plugin.getStartType() == startType) {
                plugin.start();
            }
        }
    }
}
