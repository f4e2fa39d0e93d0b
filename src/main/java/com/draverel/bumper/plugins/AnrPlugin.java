/*
 * Bundles CookieManagerPlugin and SpPlugin into one plugin group named AnrPlugin. Each call to
 * createPlugins builds a new list that holds one fresh instance of each plugin, cookie plugin
 * first.
 */
package com.draverel.bumper.plugins;

import com.draverel.bumper.plugin.Plugin;
import com.draverel.bumper.plugin.PluginGroup;

import java.util.ArrayList;
import java.util.List;

public class AnrPlugin extends PluginGroup {
    @Override
    protected List<Plugin> createPlugins() {
        List<Plugin> plugins = new ArrayList<Plugin>();
        plugins.add(new CookieManagerPlugin());
        plugins.add(new SpPlugin());
        return plugins;
    }

    @Override
    public String getName() {
        return "AnrPlugin";
    }
}
