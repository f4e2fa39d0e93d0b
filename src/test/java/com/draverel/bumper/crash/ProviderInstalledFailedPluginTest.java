/*
 * Checks that starting the plugin reports success to a callback added beforehand. The single
 * result must be a named Provider. If install had failed, a Throwable would be in the list and the
 * cast would fail.
 */
package com.draverel.bumper.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.draverel.bumper.crash.provider.api.callback.ProviderInstallCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Provider;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProviderInstalledFailedPluginTest {

    @Test
    public void startTellsAnInstalledCallbackTheProvider() {
        final List<Object> results = new ArrayList<>();
        ProviderInstalledFailedPlugin plugin = new ProviderInstalledFailedPlugin();
        plugin.init(RuntimeEnvironment.getApplication());
        plugin.addInstallCallback(new ProviderInstallCallback() {
            @Override
            public void onProviderInstalled(Provider provider) {
                results.add(provider);
            }

            @Override
            public void onProviderInstallFailed(Throwable error) {
                results.add(error);
            }
        });
        // results is checked right after start with no waiting, so the callback must be called
        // during start.
        plugin.start();

        assertEquals(1, results.size());
        assertNotNull(((Provider) results.get(0)).getName());
    }
}
