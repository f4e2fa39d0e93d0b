/*
 * Robolectric tests of text translation, run against a server that TranslateServer.start() brings
 * up fresh for each test. Each test points the "translate_api" preference at that server. It then
 * drives either TranslateActivity, launched with a process-text intent, or the browser's
 * translate-page menu item, and checks the text the screens show. The server's answers are the
 * input in capitals followed by the target code, so each assertion also shows which code was sent.
 * Requests run on HttpClient, so after every action settle() waits for them and idles the main
 * looper before anything is asserted. Language choices land in the default shared preferences, and
 * some tests read them back from there.
 */
package com.lanredor.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanredor.browser.network.HttpClient;
import com.lanredor.browser.network.TextRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import translate.TranslateServer;

/** Translation against the stand-in server (stubs/translate/TranslateServer). */
@RunWith(RobolectricTestRunner.class)
public class TranslateTest {

    /**
     * Base address of the server; endpoint paths such as GOOGLE_API or JSON_API are appended to
     * it.
     */
    private String server;

    @Before
    public void startServer() throws Exception {
        server = TranslateServer.start();
        // The preference is rewritten before every test, so a test that moves it to another
        // endpoint doesn't leak into the next one.
        prefs().edit().putString("translate_api", server + TranslateServer.GOOGLE_API).commit();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Waits until the requests sent so far are answered and their results shown. */
    private static void settle() throws InterruptedException {
        // The marker request's isValid() counts the latch down when HttpClient reaches it and
        // returns false, so the marker is never sent. This relies on requests being taken in the
        // order they were given.
        CountDownLatch done = new CountDownLatch(1);
        HttpClient.getInstance().execute(new TextRequest(null) {
            @Override
            public boolean isValid() {
                done.countDown();
                return false;
            }
        });
        // The ten-second limit makes a stuck request fail the test instead of hanging it.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Idling runs whatever the answered requests posted to the main thread, so the views show
        // their results after this line.
        ShadowLooper.idleMainLooper();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void pick(RecyclerView list, String label) {
        // A RecyclerView creates its rows only during layout, so the list is measured and laid out
        // at 600 by 2000 pixels first. Only rows that fit in that height can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 2000);
        // Each row is expected to be a TextView itself; the first row whose text matches the label
        // exactly is clicked, and if none matches the test fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i)).getText().toString().equals(label)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        fail(label + " not listed");
    }

    private static TranslateActivity translate(String text) throws InterruptedException {
        // ACTION_PROCESS_TEXT with EXTRA_PROCESS_TEXT is how text selected in another app arrives.
        // setup() brings the activity to resumed, and settle() then lets its first translation
        // come back.
        TranslateActivity activity = Robolectric.buildActivity(TranslateActivity.class,
                new Intent(Intent.ACTION_PROCESS_TEXT).putExtra(Intent.EXTRA_PROCESS_TEXT, text)).setup().get();
        settle();
        return activity;
    }

    @Test
    public void processTextComesBackTranslatedIntoTheChosenLanguage() throws Exception {
        // Only the label was ever stored: the target code follows that label
        prefs().edit().putString("translate_language", "Deutsch").commit();
        TranslateActivity activity = translate("hello world");
        View root = activity.getWindow().getDecorView();
        assertEquals("Deutsch", text(root, R.id.translate_to));
        // The stored label shows as the target and the answer ends in "de", so the code was worked
        // out from the label alone.
        assertEquals("HELLO WORLD (de)", text(root, R.id.translated));

        activity.findViewById(R.id.translate_to).performClick();
        // Tapping the target opens a popup window, and its list is taken from the latest popup
        // Robolectric recorded.
        pick((RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.list), "Español");
        assertEquals("Español", text(root, R.id.translate_to));
        // The translate button sends the text again, now with the new target code.
        activity.findViewById(R.id.translate).performClick();
        settle();
        assertEquals("HELLO WORLD (es)", text(root, R.id.translated));

        // Speech uses the target language
        ShadowTextToSpeech.addLanguageAvailability(new Locale("es"));
        activity.findViewById(R.id.translate_speak).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow records the locale set on the speech engine and the last text spoken, so both
        // show the target language was used.
        assertEquals("es", shadowOf(tts).getCurrentLanguage().getLanguage());
        assertEquals("HELLO WORLD (es)", shadowOf(tts).getLastSpokenText());

        activity.findViewById(R.id.translate_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the translated text, not the source text, on the clipboard.
        assertEquals("HELLO WORLD (es)", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Swap makes Español the source language and translates back, so the answer now ends in
        // "en".
        activity.findViewById(R.id.translate_swap).performClick();
        settle();
        assertEquals("Español", text(root, R.id.translate_from));
        assertEquals("HELLO WORLD (en)", text(root, R.id.translated));

        // Clear empties both the input and the result.
        activity.findViewById(R.id.translate_clear).performClick();
        assertEquals("", text(root, R.id.translate_text));
        assertEquals("", text(root, R.id.translated));
    }

    @Test
    public void emptyTextServerErrorsAndOtherLaunchesShowNothing() throws Exception {
        // Empty input leaves the result blank.
        assertEquals("", text(translate("").getWindow().getDecorView(), R.id.translated));
        // "/missing?" is a path the server doesn't serve, so a failed response also leaves the
        // result blank.
        prefs().edit().putString("translate_api", server + "/missing?").commit();
        assertEquals("", text(translate("hello").getWindow().getDecorView(), R.id.translated));
        // A launch without ACTION_PROCESS_TEXT has no text to work on, and the activity finishes
        // at once.
        Activity other = Robolectric.buildActivity(TranslateActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        assertTrue(other.isFinishing());
    }

    /**
     * Opens the page in BrowserActivity and calls the menu handler with a bare View that carries
     * only the translate item's id. It then answers the selection script with the given value
     * through the web view shadow's last recorded callback.
     */
    private static BrowserActivity menuTranslate(String page, String selection) {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(page))).setup().get();
        View item = new View(activity);
        item.setId(R.id.translate_webpage);
        activity.getController().onMenuItemClick(item);
        // The page's answer to the selection script
        shadowOf(activity.getController().getCurrentWebView()).getLastEvaluatedJavascriptCallback()
                .onReceiveValue(selection);
        // Idling lets the handler's reaction to the selection open its dialog.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void selectedTextOpensTheDialogThatTranslatesAgainOnLanguageChange() throws Exception {
        // The value keeps its quotes because a script's string result comes back JSON-encoded; the
        // dialog shows it without them.
        BrowserActivity activity = menuTranslate("https://example.org/a", "\"hello\"");
        settle();
        // A non-empty selection opens the dialog tagged "translate".
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("translate");
        View root = dialog.getView();
        assertEquals("hello", text(root, R.id.origin_content));
        assertEquals("HELLO (en)", text(root, R.id.result_content));

        root.findViewById(R.id.translate_language).performClick();
        pick((RecyclerView) root.findViewById(R.id.language_list), "Français");
        settle();
        assertEquals("HELLO (fr)", text(root, R.id.result_content));
        assertEquals("Français", text(root, R.id.language));
        // Picking in the dialog stores the label and the code under the translate_ keys, and it
        // translates again without any further tap.
        assertEquals("Français", prefs().getString("translate_language", null));
        assertEquals("fr", prefs().getString("translate_country", null));

        // OK dismisses the dialog once the looper has run.
        root.findViewById(R.id.translate_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isAdded());
    }

    @Test
    public void dialogReadsTheJsonShapeOfTheOtherEndpoint() throws Exception {
        // JSON_API answers in a different body shape from GOOGLE_API, and the same dialog reads
        // both.
        prefs().edit().putString("translate_api", server + TranslateServer.JSON_API).commit();
        BrowserActivity activity = menuTranslate("https://example.org/a", "\"good day\"");
        settle();
        View root = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("translate")).getView();
        assertEquals("GOOD DAY (en)", text(root, R.id.result_content));
    }

    @Test
    public void withoutSelectionThePickerStoresItsLanguageAndTranslatesThePage() {
        // A JSON-empty string means nothing is selected, so the page-language dialog tagged
        // "select_language" opens instead.
        BrowserActivity activity = menuTranslate("https://example.org/a", "\"\"");
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("select_language");
        View root = dialog.getView();
        root.findViewById(R.id.select_language).performClick();
        pick((RecyclerView) root.findViewById(R.id.language_list), "日本語");
        assertEquals("日本語", text(root, R.id.system_default_language));
        // This picker writes the default_language and default_country keys, not the translate_
        // ones.
        assertEquals("日本語", prefs().getString("default_language", null));
        assertEquals("ja", prefs().getString("default_country", null));

        root.findViewById(R.id.translate).performClick();
        // Translate loads the page through the translation site. The stored code goes in tl and
        // the page address, URL-encoded, goes in u.
        assertEquals("https://translate.google.com/translate?sl=auto&tl=ja&u=https%3A%2F%2Fexample.org%2Fa",
                shadowOf(activity.getController().getCurrentWebView()).getLastLoadedUrl());
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isAdded());
    }
}
