/*
 * Builds a browser screen under Robolectric with native graphics and reports it two ways: an
 * indented tree of the visible views on standard output, and a bitmap of the whole screen saved as
 * PNG. Before either path runs, the translate_api preference is pointed at a locally started
 * TranslateServer so translation requests get an answer. The translate path polls the main looper
 * until a result shows, prints the view tree and returns without writing an image.
 */
package com.lanredor.browser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import translate.TranslateServer;

/**
 * The README's start command: starts BrowserActivity as the launcher does, or with -Durl=... as a
 * VIEW intent, prints what the screen shows and writes it to target/browser.png. With
 * -Dtranslate=... it shows the translate screen for that text instead.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartBrowser {

    @Test
    public void start() throws Exception {
        // The translation stand-in (stubs/): the translate_api setting points the app at it
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("translate_api", TranslateServer.start() + TranslateServer.GOOGLE_API).commit();
        // The presence of this system property chooses the translate path; without it the browser
        // path runs.
        String text = System.getProperty("translate");
        if (text != null) {
            // -Dtranslate=...: text handed over for translation, as from another app's selection
            Activity screen = Robolectric.buildActivity(TranslateActivity.class, new Intent(Intent.ACTION_PROCESS_TEXT)
                    .putExtra(Intent.EXTRA_PROCESS_TEXT, text)).setup().get();
            TextView result = screen.findViewById(R.id.translated);
            // Polls up to 100 times at 50 ms, about 5 seconds in all, and stops as soon as the
            // translated view holds text; the tree is printed either way.
            for (int i = 0; i < 100 && result.length() == 0; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            print(screen.getWindow().getDecorView(), "");
            return;
        }
        String url = System.getProperty("url");
        // A missing or empty url gives a launcher MAIN intent; otherwise the url is parsed into a
        // VIEW intent.
        Intent intent = url == null || url.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ActivityController<BrowserActivity> controller =
                Robolectric.buildActivity(BrowserActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        BrowserActivity activity = controller.get();
        View decor = activity.getWindow().getDecorView();
        // Measuring and laying out at 1080 by 1920 gives the views real sizes before printing, and
        // the bitmap below uses the same size.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        print(decor, "");
        Tab tab = activity.getController().getCurrentTab();
        // Prints the tab's own url, or "home page" when the tab is on the home page, alongside the
        // web view's url so the two can be compared.
        System.out.println("Current tab: " + (tab.isHomepage() ? "home page" : tab.getUrl())
                + " (web view URL: " + tab.getWebView().getUrl() + ")");
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // try-with-resources closes the file even if compress throws; FileOutputStream fails if
        // the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/browser.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/browser.png");
    }

    /**
     * Walks the view tree depth first, indenting two spaces per level and skipping any view that
     * is not shown, together with all of its children.
     */
    private static void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        String name = view.getClass().getSimpleName();
        // An id of 0 or below, which includes NO_ID, prints no name.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        // A text view prints its text in quotes, followed by its hint only when the text is empty
        // and a hint is set.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText()
                + (((TextView) view).getText().length() == 0 && ((TextView) view).getHint() != null
                ? "\" hint \"" + ((TextView) view).getHint() : "") + "\"" : "";
        System.out.println(indent + name + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
