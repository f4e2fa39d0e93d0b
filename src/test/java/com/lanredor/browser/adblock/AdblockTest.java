/*
 * Robolectric tests of ad and script blocking. AdblockManager's singleton unpacks bundled rules at
 * start and queues list downloads on HttpClient. Rule pages inside BrowserPreferencesPage write
 * custom rules and script-blocked hosts to files, and the browser applies those files to the pages
 * it loads. Tests open a page through the "fragment" extra, type into its input field, and check
 * the outcome in the files through FileUtils. Download work is waited on with drainDownloads(),
 * and main-thread work by idling the looper.
 */
package com.lanredor.browser.adblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanredor.browser.BrowserActivity;
import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.R;
import com.lanredor.browser.network.HttpClient;
import com.lanredor.browser.network.TextRequest;
import com.lanredor.browser.preferences.AdBlockRuleFragment;
import com.lanredor.browser.preferences.BrowserPreferencesPage;
import com.lanredor.browser.preferences.ScriptBlockForDomainFragment;
import com.lanredor.browser.util.FileUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AdblockTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * A singleton, so its files and state carry across the tests of a run.
     */
    private final AdblockManager manager = AdblockManager.getInstance();

    /** Waits until the download worker has run everything queued before. */
    private void drainDownloads() throws InterruptedException {
        // shouldRun() is called when the worker reaches this marker. Counting down there means
        // everything queued earlier has been reached, and returning false keeps the marker from
        // doing any work.
        CountDownLatch done = new CountDownLatch(1);
        HttpClient.getInstance().enqueue(new TextRequest(app) {
            @Override
            public boolean shouldRun() {
                done.countDown();
                return false;
            }
        });
        // The wait is bounded, so a stuck download fails the test instead of hanging it.
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    private Activity openPage(String fragment) {
        // The "fragment" extra names the fragment class the settings page shows.
        Intent intent = new Intent(app, BrowserPreferencesPage.class).putExtra("fragment", fragment);
        Activity activity = Robolectric.buildActivity(BrowserPreferencesPage.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Types the text into the rule page's field and presses add. */
    private static EditText add(Activity page, String text) {
        EditText input = page.findViewById(R.id.input);
        input.setText(text);
        page.findViewById(R.id.add).performClick();
        return input;
    }

    @Test
    public void theStartUnpacksTheBundledRules() {
        // One known entry in the unpacked file is enough to show that the bundled rules were
        // copied out at start.
        assertTrue(FileUtils.readLines(manager.filePath("blink_rules.txt")).contains("||doubleclick.net^"));
    }

    @Test
    public void aListDownloadsOnceADay() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        // Port 0 lets the system choose a free port, which is read back to build the URL. The
        // handler counts every request it serves.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/easylist.txt", exchange -> {
            hits.incrementAndGet();
            byte[] body = "! EasyList\n||ads.example.com^\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/easylist.txt";
            // The same update is queued twice, with a full drain after each. A single hit shows
            // the second update was skipped as too recent.
            for (int i = 0; i < 2; i++) {
                manager.enqueueListUpdate(url, AdblockManager.timestampKey("easy_list"),
                        AdblockManager.listFileName("easy_list"), 15000);
                drainDownloads();
            }
            assertEquals(1, hits.get());
            // The fetched list is saved under listFileName's name in the manager's folder.
            assertTrue(FileUtils.readLines(manager.filePath("easy_list.txt")).contains("||ads.example.com^"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void customRulesAreCheckedAndSurviveARestart() {
        Activity page = openPage(AdBlockRuleFragment.class.getName());
        add(page, "||ads.example.com^");
        // Text with a space is refused with an error on the field, while the valid rule before it
        // was accepted.
        assertNotNull(add(page, "ads example").getError());
        // The empty-list text hides once a rule exists.
        assertEquals(View.GONE, page.findViewById(R.id.empty_text).getVisibility());

        // Running initialize() again and opening a new page acts as a restart, so the rule has to
        // come back from storage.
        manager.initialize(app);
        assertEquals(1, manager.readCustomRules().size());
        Activity again = openPage(AdBlockRuleFragment.class.getName());
        TextView row = again.findViewById(R.id.rule);
        assertEquals("||ads.example.com^", row.getText().toString());
        ((View) row.getParent()).findViewById(R.id.delete).performClick();
        assertTrue(manager.readCustomRules().isEmpty());
    }

    @Test
    public void aListedSiteLoadsWithoutJavaScript() {
        Activity page = openPage(ScriptBlockForDomainFragment.class.getName());
        // A host that ends in a dot is refused with an error.
        assertNotNull(add(page, "example.").getError());
        add(page, "example.org");
        // The file holds one host per line; the list's toString gives the bracketed form.
        assertEquals("[example.org]", FileUtils.readLines(manager.getJsDisableHostsPath()).toString());

        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        browser.getController().loadUrl("https://www.example.org/a");
        // A subdomain of the listed host also loads with JavaScript off.
        assertFalse(browser.getController().getCurrentWebView().getSettings().getJavaScriptEnabled());
        // an unrelated settings change keeps the page's script setting
        BrowserSettings.getInstance().getPreferences().edit().putBoolean("load_images", false).commit();
        assertFalse(browser.getController().getCurrentWebView().getSettings().getJavaScriptEnabled());
        browser.getController().loadUrl("https://example.com/");
        // An unlisted host gets scripts back, so the switch is decided on each load.
        assertTrue(browser.getController().getCurrentWebView().getSettings().getJavaScriptEnabled());
        // The global block_all_scripts switch turns scripts off for every host, listed or not.
        BrowserSettings.getInstance().getPreferences().edit().putBoolean("block_all_scripts", true).commit();
        browser.getController().loadUrl("https://example.com/b");
        assertFalse(browser.getController().getCurrentWebView().getSettings().getJavaScriptEnabled());
    }

    @Test
    public void theAdBlockPageSwitchesBlockingAndShowsCounts() {
        // A count above zero is what enables the clear button; clearing it disables the button
        // again.
        BrowserSettings.getInstance().setJsAdBlockCount(2);
        Activity page = openPage("com.lanredor.browser.preferences.AdBlockSettingsFragment");
        TextView clear = page.findViewById(R.id.clear);
        assertTrue(clear.isEnabled());
        clear.performClick();
        assertFalse(clear.isEnabled());
        // Rule editing starts disabled because blocking is off at start.
        assertFalse(page.findViewById(R.id.edit_rules_layout).isEnabled());
        ((android.widget.CompoundButton) page.findViewById(R.id.switch_button)).setChecked(true);
        ShadowLooper.idleMainLooper();
        // Checking the switch and idling the looper turns blocking on, and with it the rules
        // entry.
        assertTrue(AdBlock.getInstance().isEnabled());
        page.findViewById(R.id.edit_rules_layout).performClick();
        page.getFragmentManager().executePendingTransactions();
        // The rules entry swaps in AdBlockRuleFragment as the page content once pending
        // transactions run.
        assertTrue(page.getFragmentManager().findFragmentById(android.R.id.content) instanceof AdBlockRuleFragment);
    }
}
