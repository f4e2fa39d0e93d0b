/*
 * Checks the application start and the Zenlarix web engine. The application is the singleton and
 * the app context, `Zenlarix.init` reports false and leaves the engine disabled, and a new
 * `WebView` keeps the platform's own provider. A second test places a file in shared external
 * storage where the engine's core would be looked for, and checks that the private copy routine
 * refuses it and writes nothing into the app's private directory.
 */
package com.lanredor.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Environment;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.zenlarix.webkit.Zenlarix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BrowserStartTest {

    @Test
    public void appStartLeavesTheSystemWebView() throws Exception {
        Browser app = (Browser) RuntimeEnvironment.getApplication();
        assertSame(app, Browser.getInstance());
        assertSame(app, Browser.getAppContext());

        // `init` returns false here, and the engine stays disabled afterwards.
        assertFalse(Zenlarix.init(app, true));
        assertFalse(Zenlarix.getInstance().getEnabled());

        WebView webView = new WebView(app);
        // Reads `WebView`'s private `mProvider` by reflection. Its class must come from outside
        // the zenlarix package, and the engine gives this view no extension.
        Field provider = WebView.class.getDeclaredField("mProvider");
        provider.setAccessible(true);
        Object impl = provider.get(webView);
        assertNotNull(impl);
        assertFalse(impl.getClass().getName().startsWith("com.zenlarix"));
        assertEquals(null, Zenlarix.getInstance().getWebViewExt(webView));
    }

    @Test
    public void engineCoreIsNotTakenFromAFileOtherAppsCanWrite() throws Exception {
        Browser app = (Browser) RuntimeEnvironment.getApplication();
        // Storage is mounted and the read permission granted, so if nothing is copied, it is
        // because the routine itself declined, not because the file was unreachable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File shared = new File(Environment.getExternalStorageDirectory(), ".zenlarix/zenlarix.apk");
        shared.getParentFile().mkdirs();
        Files.write(shared.toPath(), "not the engine this app fetched".getBytes());

        Zenlarix.init(app, true);
        // The private copy routine is invoked by reflection. It must return false and leave no
        // core/zenlarix.apk in the app's `xwebview` directory.
        Method copy = Zenlarix.class.getDeclaredMethod("copyApkFromSdCard");
        copy.setAccessible(true);
        assertFalse((Boolean) copy.invoke(Zenlarix.getInstance()));
        assertFalse(new File(app.getDir("xwebview", Context.MODE_PRIVATE), "core/zenlarix.apk").exists());
    }
}
