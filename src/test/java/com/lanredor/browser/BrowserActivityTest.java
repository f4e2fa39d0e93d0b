/*
 * Robolectric tests of how `BrowserActivity` handles each way of being launched. A main intent
 * shows the home page or the configured home URL, a view intent loads its URL, and a web search
 * becomes the engine's search URL. Further tests cover the search page's result and the order Back
 * unwinds, how preferences reach the live `WebView` and follow later changes, a wallpaper that
 * survives a rotation, and the rules of `UrlUtils.resolveUrl`. `start` and `loaded` are shared
 * helpers that `BrowsingControlsTest` also uses.
 */
package com.lanredor.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lanredor.browser.doodle.DoodleView;
import com.lanredor.browser.doodle.GifDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    public static BrowserActivity start(Intent intent) {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        // Drains work posted while the activity was created, such as the first page load, so
        // callers can assert on it straight away.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    public static String loaded(BrowserActivity activity) {
        // The last URL passed to the current tab's web view, as recorded by the shadow, or null if
        // nothing was loaded.
        return shadowOf(activity.getController().getCurrentWebView()).getLastLoadedUrl();
    }

    @Test
    public void launcherShowsTheHomePage() {
        BrowserActivity activity = start(new Intent(Intent.ACTION_MAIN));
        assertTrue(activity.getController().getCurrentTab().isHomepage());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.homepage_container).getVisibility());
        assertTrue(activity.findViewById(R.id.search_engine_icon).isShown());
        assertTrue(activity.findViewById(R.id.tool_bar).isShown());

        // The preference is committed before a second activity starts, so that activity reads
        // night mode at creation, and the search-engine icon must still be shown.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("night_mode", true).commit();
        BrowserActivity dark = start(new Intent(Intent.ACTION_MAIN));
        assertTrue(dark.findViewById(R.id.search_engine_icon).isShown());

        // With a home URL set, a main launch loads that URL in the web view instead of the
        // built-in home page.
        BrowserSettings.getInstance().setHomepage("https://example.org/home");
        assertEquals("https://example.org/home", loaded(start(new Intent(Intent.ACTION_MAIN))));

        // a logo that is no image draws nothing; one in a direct buffer reads from it
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        new DoodleView(activity).setDoodle(new GifDecoder(new byte[] {1, 2, 3}));
        ByteBuffer gif = ByteBuffer.allocateDirect(64);
        // `flip` limits the buffer to the 13 bytes written (6 + 7) out of the 64 allocated, with
        // the position back at 0, which is the range the decoder reads.
        gif.put("GIF89a".getBytes()).put(new byte[] {2, 0, 1, 0, 0, 0, 0}).flip();
        assertEquals(2, new GifDecoder(gif).getWidth());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aWallpaperStillDrawsAfterTheScreenTurns() {
        // The wallpaper preference must be set before the activity starts, and native graphics
        // mode makes the bitmap drawing below real.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("enable_wallpaper", true).commit();
        BrowserActivity activity = start(new Intent(Intent.ACTION_MAIN));
        View home = activity.findViewById(R.id.homepage_container);
        // A landscape copy of the current configuration is passed straight to
        // `onConfigurationChanged`, so the same activity handles the turn without being recreated.
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        activity.onConfigurationChanged(turned);
        // The home view is drawn into a bitmap of its own size and posted work is drained. Its
        // first child must still carry a `BitmapDrawable` background.
        home.draw(new Canvas(Bitmap.createBitmap(home.getWidth(), home.getHeight(), Bitmap.Config.ARGB_8888)));
        ShadowLooper.idleMainLooper();
        assertTrue(((ViewGroup) home).getChildAt(0).getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void viewIntentLoadsTheUrlInTheTab() {
        BrowserActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/a")));
        assertEquals("https://example.org/a", loaded(activity));
        assertFalse(activity.getController().getCurrentTab().isHomepage());
        assertEquals(View.GONE, activity.findViewById(R.id.homepage_container).getVisibility());
    }

    @Test
    public void webSearchBecomesTheEngineSearchUrl() {
        // The space in the query is encoded as %20 in the engine's search URL.
        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, "red fox");
        BrowserActivity activity = start(intent);
        assertEquals("https://www.google.com/search?q=red%20fox", loaded(activity));
    }

    @Test
    public void searchPageResultOpensAndBackReturns() {
        BrowserActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/a")));
        // Robolectric's web view keeps the history its engine would record
        shadowOf(activity.getController().getCurrentWebView()).pushEntryToHistory("https://example.org/a");
        Intent result = new Intent().putExtra("url", "example.org/b").putExtra("isInputUrl", true)
                .putExtra("inputUrl", "example.org/b");
        // Tapping the title opens the search page for a result, passing the current URL as
        // `content`.
        activity.findViewById(R.id.toolbar_title).performClick();
        Intent searchPage = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("https://example.org/a", searchPage.getStringExtra("content"));
        shadowOf(activity).receiveResult(searchPage, android.app.Activity.RESULT_OK, result);
        assertEquals("http://example.org/b", loaded(activity));
        shadowOf(activity.getController().getCurrentWebView()).pushEntryToHistory("http://example.org/b");

        // the home page shown over a page: Back shows that page again, without going back
        activity.findViewById(R.id.toolbar_home).performClick();
        assertTrue(activity.getController().getCurrentTab().isHomepage());
        // Back order, traced: the first press hides the home page and shows page b without
        // navigating, the second goes back in the web view to page a, the third shows the home
        // page, and the fourth finishes the activity.
        activity.onBackPressed();
        assertEquals("http://example.org/b", activity.getController().getCurrentTab().getUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.homepage_container).getVisibility());
        activity.onBackPressed();
        assertEquals("https://example.org/a", activity.getController().getCurrentWebView().getUrl());
        activity.onBackPressed();
        assertTrue(activity.getController().getCurrentTab().isHomepage());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsReachTheWebViewAndFollowChanges() {
        BrowserActivity activity = start(new Intent(Intent.ACTION_MAIN));
        // Defaults on a fresh tab: JavaScript on, a mobile user agent, and mixed content never
        // allowed.
        WebView view = activity.getController().getCurrentWebView();
        assertTrue(view.getSettings().getJavaScriptEnabled());
        assertTrue(view.getSettings().getUserAgentString().contains("Mobile Safari"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());

        // The committed changes reach the existing web view without a restart. The value "3" gives
        // a user agent that starts with the X11 desktop string.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("enable_javascript", false).putString("user_agent", "3").commit();
        assertFalse(view.getSettings().getJavaScriptEnabled());
        assertTrue(view.getSettings().getUserAgentString().startsWith("Mozilla/5.0 (X11; Linux x86_64)"));

        // Turning `smart_load_image` on and then off leaves automatic image loading on.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("smart_load_image", true).commit();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("smart_load_image", false).commit();
        assertTrue(view.getSettings().getLoadsImagesAutomatically());
    }

    @Test
    public void urlOrQueryRules() {
        assertEquals("http://example.com", UrlUtils.resolveUrl(null, "example.com"));
        assertEquals("https://a.b/c?d", UrlUtils.resolveUrl(null, " https://a.b/c?d "));
        assertEquals("http://localhost:8080/x", UrlUtils.resolveUrl(null, "localhost:8080/x"));
        assertEquals("about:blank", UrlUtils.resolveUrl(null, "about:blank"));
        assertNull(UrlUtils.resolveUrl(null, "red fox"));
        assertNull(UrlUtils.resolveUrl(null, "fox"));
    }
}
