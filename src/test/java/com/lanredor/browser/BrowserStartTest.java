package com.lanredor.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.zenlarix.webkit.Zenlarix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class BrowserStartTest {

    @Test
    public void appStartLeavesTheSystemWebView() throws Exception {
        Browser app = (Browser) RuntimeEnvironment.getApplication();
        assertSame(app, Browser.getInstance());
        assertSame(app, Browser.getAppContext());

        assertFalse(Zenlarix.init(app, true));
        assertFalse(Zenlarix.getInstance().getEnabled());

        WebView webView = new WebView(app);
        Field provider = WebView.class.getDeclaredField("mProvider");
        provider.setAccessible(true);
        Object impl = provider.get(webView);
        assertNotNull(impl);
        assertFalse(impl.getClass().getName().startsWith("com.zenlarix"));
        assertEquals(null, Zenlarix.getInstance().getWebViewExt(webView));
    }
}
