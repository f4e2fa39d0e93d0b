/*
 * Robolectric tests that call the page's WebViewClient and WebChromeClient callbacks directly, as
 * the web engine would, and check how the browser screen responds: an HTTP sign-in dialog, a
 * window opened by script, full-screen video, the JavaScript console and the fast-scroll thumb.
 * Each test starts the activity through startAt from BrowsingControlsTest and takes the current
 * WebView from the controller. It then pulls the client off the Robolectric shadow, so the code
 * under test is whatever the browser registered on that view. Tests share no state, and the
 * tall-page shadow applies only to the one test that names it in its Config.
 */
package com.lanredor.browser;

import static com.lanredor.browser.BrowsingControlsTest.startAt;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanredor.browser.view.BatteryView;
import com.lanredor.browser.view.MobileSignalView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PageWindowsTest {

    /** A page far taller than the screen. */
    @Implements(WebView.class)
    public static class ShadowTallWebView extends ShadowWebView {
        @Implementation
        protected int getContentHeight() {
            // With getScale returning 1, this content height is used unscaled against the
            // 400-pixel view height the fling test sets, leaving far more page than view.
            return 20000;
        }

        @Implementation
        protected float getScale() {
            return 1f;
        }
    }

    /**
     * Reads back the WebChromeClient the browser installed on the page, so tests can call its
     * callbacks the way the engine would.
     */
    private static WebChromeClient chrome(WebView page) {
        return shadowOf(page).getWebChromeClient();
    }

    @Test
    public void signInReachesTheRequestAndCancelRefusesIt() {
        BrowserActivity activity = startAt("https://example.org/a");
        WebView page = activity.getController().getCurrentWebView();
        // Slots 0 and 1 receive the credentials passed to proceed, and slot 2 marks a cancel; an
        // array lets the anonymous handler write into a local.
        String[] given = new String[3];
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                given[0] = username;
                given[1] = password;
            }

            @Override
            public void cancel() {
                given[2] = "cancelled";
            }
        };
        // The host and realm passed here reappear in the dialog title, as the next assertion
        // checks.
        shadowOf(page).getWebViewClient().onReceivedHttpAuthRequest(page, handler, "example.org", "Members");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Sign in to example.org \"Members\"", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        ((TextView) dialog.findViewById(R.id.username_edit)).setText("ann");
        ((TextView) dialog.findViewById(R.id.password_edit)).setText("secret");
        dialog.findViewById(R.id.positive).performClick();
        // The null third slot shows that confirming reached only proceed, never cancel.
        assertArrayEquals(new String[]{"ann", "secret", null}, given);
        assertFalse(dialog.isShowing());

        // The same handler is offered again so the negative button is tested on a fresh dialog;
        // slot 2 is still null from the first round.
        shadowOf(page).getWebViewClient().onReceivedHttpAuthRequest(page, handler, "example.org", "Members");
        ShadowDialog.getLatestDialog().findViewById(R.id.negative).performClick();
        assertEquals("cancelled", given[2]);
    }

    @Test
    public void windowOpenShowsASubWindowThatCloses() {
        BrowserActivity activity = startAt("https://example.org/a");
        BookmarkTab controller = activity.getController();
        WebView page = controller.getCurrentWebView();
        WebView.WebViewTransport transport = page.new WebViewTransport();
        // The main-looper Handler is the message target and the transport is its obj, so the
        // browser can fill the transport and send the message.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        // isDialog is false and isUserGesture true; a true return means the browser accepted the
        // window, and the new WebView is read back from the transport.
        assertTrue(chrome(page).onCreateWindow(page, false, true, message));
        WebView window = transport.getWebView();
        assertTrue(window.isShown());
        // While the sub window is open, the controller reports it as the top view instead of the
        // tab's page.
        assertSame(window, controller.getCurrentTopWebView());

        // Closing must hide and destroy the window and hand the top view back to the page; the
        // final null shows the close button left the hierarchy along with it.
        activity.findViewById(R.id.subwindow_close).performClick();
        assertFalse(window.isShown());
        assertTrue(shadowOf(window).wasDestroyCalled());
        assertSame(page, controller.getCurrentTopWebView());
        assertNull(activity.findViewById(R.id.subwindow_close));
    }

    @Test
    public void fullScreenVideoShowsOverTheScreenAndBackLeaves() {
        BrowserActivity activity = startAt("https://example.org/a");
        WebView page = activity.getController().getCurrentWebView();
        View video = new View(activity);
        boolean[] hidden = {false};
        // The lambda records that the browser invoked the hide callback the page supplied.
        chrome(page).onShowCustomView(video, () -> hidden[0] = true);
        assertTrue(video.isShown());
        // The page is made INVISIBLE, not GONE, while the video covers it.
        assertEquals(View.INVISIBLE, page.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // The search starts from the decor view, so the status view is found wherever the
        // full-screen layer was attached.
        assertTrue(activity.getWindow().getDecorView().findViewById(R.id.video_battery).isShown());
        // the status views draw when made in code too
        Canvas canvas = new Canvas(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        // Drawing onto a 16 by 16 bitmap only checks that views built in code can draw; nothing is
        // asserted about the pixels.
        new BatteryView(activity).draw(canvas);
        new MobileSignalView(activity).draw(canvas);

        // Only the ACTION_DOWN half of Back is sent, and that alone must call the hide callback,
        // detach the video and make the page visible again.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(hidden[0]);
        assertFalse(video.isShown());
        assertEquals(View.VISIBLE, page.getVisibility());
        // The activity is not finishing, so the Back press was consumed by leaving full screen and
        // did not close the browser.
        assertFalse(activity.isFinishing());

        // the Back button leaves full screen, and only that
        chrome(page).onShowCustomView(video, () -> hidden[0] = true);
        // onBackPressed is the second route to Back; the tab URL staying at /a shows it also did
        // not navigate the page back.
        activity.onBackPressed();
        assertFalse(video.isShown());
        assertEquals("https://example.org/a", activity.getController().getCurrentTab().getUrl());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theConsoleShowsThePageMessages() {
        BrowserActivity activity = startAt("https://example.org/a");
        // Enabling the console is what puts an ErrorConsoleView into the error_console container,
        // where it stays hidden until a message arrives.
        activity.getController().setJavascriptConsoleEnabled(true);
        WebView page = activity.getController().getCurrentWebView();
        ViewGroup consoles = activity.findViewById(R.id.error_console);
        ErrorConsoleView console = (ErrorConsoleView) consoles.getChildAt(0);
        assertFalse(console.isShown());
        chrome(page).onConsoleMessage(new ConsoleMessage("boom", "https://example.org/a", 3,
                ConsoleMessage.MessageLevel.ERROR));
        assertTrue(console.isShown());
        assertEquals("3: boom\n", ((TextView) console.getChildAt(0)).getText().toString());

        activity.getController().setJavascriptConsoleEnabled(false);
        // Disabling removes the console view from its container rather than just hiding it.
        assertEquals(0, consoles.getChildCount());
    }

    /**
     * Sends a down, eight evenly spaced moves and an up along a vertical line at x, each event
     * stepMillis after the previous one, then idles the main looper so posted work runs. With y0
     * 300 and y1 20 the moves land at 265, 230 and so on down to 20; a step of 50 makes a slow 450
     * ms drag and a step of 5 makes a quick 45 ms one.
     */
    private static void drag(View view, float x, float y0, float y1, long stepMillis) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int i = 1; i <= 8; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * stepMillis, MotionEvent.ACTION_MOVE,
                    x, y0 + (y1 - y0) * i / 8, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 9 * stepMillis, MotionEvent.ACTION_UP, x, y1, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    @Config(shadows = ShadowTallWebView.class)
    public void aFlingShowsTheThumbThatScrollsTheLongPage() {
        BrowserActivity activity = startAt("https://example.org/a");
        WebView page = activity.getController().getCurrentWebView();
        // the engine would size the page; the test host's does not
        ReflectionHelpers.callInstanceMethod(View.class, page, "setMeasuredDimension",
                ReflectionHelpers.ClassParameter.from(int.class, 320), ReflectionHelpers.ClassParameter.from(int.class, 400));
        // With left and top still 0, these fields give getWidth 320 and getHeight 400, matching
        // the measured size.
        ReflectionHelpers.setField(page, "mRight", 320);
        ReflectionHelpers.setField(page, "mBottom", 400);
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888));
        // a slow drag where the thumb would be leaves it hidden, so the page keeps the touch
        drag(page, 316, 10, 200, 50);
        // x 316 is 4 pixels inside the 320-pixel right edge; scrollY staying 0 shows the thumb did
        // not take this drag.
        assertEquals(0, page.getScrollY());

        // The fast upward drag at x 100 is the fling, and onDraw then runs with whatever thumb
        // state the fling left.
        drag(page, 100, 300, 20, 5);
        ((BrowserWebView) page).onDraw(canvas);
        // The same slow edge drag as before now moves scrollY, so the fling and the draw are the
        // only difference between the two results.
        drag(page, 316, 10, 200, 50);
        assertTrue(page.getScrollY() > 0);

        // the sidebar, on in the thumb's place, goes again when turned off
        BaseUi ui = (BaseUi) activity.getController().getUi();
        ViewGroup content = (ViewGroup) ui.getMainContent();
        // Records the child count of the main content so it can be compared after the sidebar has
        // been toggled on and off.
        int views = content.getChildCount();
        ui.setSidebarEnabled(true);
        ui.setSidebarEnabled(false);
        // An equal count shows that switching the sidebar off removed every view that switching it
        // on had added.
        assertEquals(views, content.getChildCount());
    }
}
