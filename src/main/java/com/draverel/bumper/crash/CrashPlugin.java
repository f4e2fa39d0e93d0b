/*
 * Groups eight crash-related child plugins under the name CrashPlugin. createPlugins builds a new
 * list on every call, with CrashHandlerPlugin first and the remaining reporters and
 * CrashMonitorPlugin after it. The list order is exactly the order of the add calls below, so
 * moving a line changes the order the group receives.
 */
package com.draverel.bumper.crash;

import com.draverel.bumper.crash.report.AnrReporter;
import com.draverel.bumper.crash.report.ExceptionReporter;
import com.draverel.bumper.crash.report.JavaCrashReporter;
import com.draverel.bumper.crash.report.NativeCrashReporter;
import com.draverel.bumper.crash.report.OomReporter;
import com.draverel.bumper.crash.report.ThreadBlockReporter;
import com.draverel.bumper.plugin.Plugin;
import com.draverel.bumper.plugin.PluginGroup;

import java.util.ArrayList;
import java.util.List;

public class CrashPlugin extends PluginGroup {
    @Override
    public String getName() {
        return "CrashPlugin";
    }

    @Override
    protected List<Plugin> createPlugins() {
        // A fresh list per call, so changing a returned list never affects a later call.
        List<Plugin> plugins = new ArrayList<>();
        plugins.add(new CrashHandlerPlugin());
        plugins.add(new ThreadBlockReporter());
        plugins.add(new NativeCrashReporter());
        plugins.add(new JavaCrashReporter());
        plugins.add(new CrashMonitorPlugin());
        plugins.add(new AnrReporter());
        plugins.add(new OomReporter());
        plugins.add(new ExceptionReporter());
        return plugins;
    }
}
