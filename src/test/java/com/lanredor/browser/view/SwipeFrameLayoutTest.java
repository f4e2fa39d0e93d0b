/*
 * Drives SwipeFrameLayout, found as custom_screen in a started BrowserActivity, with synthetic
 * touch streams and checks the browser's response through Robolectric shadows. The expected
 * responses are one reload for a pull down, back and forward for horizontal swipes, a toolbar
 * state for vertical drags, and a text zoom for a pinch. startAt must run first, because it fills
 * the activity and layout fields that drag dispatches to and the assertions read. drag sends a
 * down, ten evenly spaced moves and an up, then idles the main looper so that work posted by the
 * gesture has run before any assertion. The pinch test builds its two-pointer events with
 * twoFingers and dispatches them itself.
 */
package com.lanredor.browser.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.lanredor.browser.BrowserActivity;
import com.lanredor.browser.BrowserActivityTest;
import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.R;
import com.lanredor.browser.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SwipeFrameLayoutTest {

    /**
     * Set by startAt, or by hand after a direct BrowserActivityTest.start; drag throws a
     * NullPointerException if layout was never assigned.
     */
    private BrowserActivity activity;
    private SwipeFrameLayout layout;

    /**
     * Launches with an ACTION_VIEW intent so the first tab opens the given URL rather than the
     * home page.
     */
    private BrowserActivity startAt(String url) {
        activity = BrowserActivityTest.start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        layout = activity.findViewById(R.id.custom_screen);
        return activity;
    }

    /** One finger from (x0, y0) to (x1, y1) in steps, then lifted. */
    private void drag(float x0, float y0, float x1, float y1) {
        // Every event carries this down time as its downTime, which ties the down, the moves and
        // the up into one gesture.
        long down = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Moves advance 16 ms apart; for example, with x0 5 and x1 315 they land at x 36, 67, and
        // so on up to 315, so the last move already sits on the end point.
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 16, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        // The up comes 40 ms after the last move, at the same point, so it adds no further travel.
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x1, y1, 0));
        // Runs one second of posted main-thread work, such as a reload or a navigation the gesture
        // triggers, so the assertions see its result.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * Both pointers sit at y 200, at x 160 minus and plus spread, with ids 0 and 1; for example,
     * spread 100 puts them at 60 and 260, 200 px apart. The trailing arguments give zero meta,
     * button, device, edge, source and flags and a precision of 1.
     */
    private MotionEvent twoFingers(long down, long time, int action, float spread) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 160 + (i == 0 ? -spread : spread);
            coords[i].y = 200;
        }
        return MotionEvent.obtain(down, time, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pullingDownReloadsThePage() {
        startAt("https://example.org/a");
        // A vertical drag from 5 px below the top to 5 px above the bottom, with x fixed.
        drag(160, 5, 160, layout.getHeight() - 5);
        assertEquals(1, shadowOf(activity.getController().getCurrentWebView()).getReloadInvocations());
    }

    @Test
    public void swipingRightGoesBackOnce() {
        startAt("https://example.org/a");
        WebView page = activity.getController().getCurrentWebView();
        // Gives the shadow a two-entry history before the swipes.
        shadowOf(page).pushEntryToHistory("https://example.org/a");
        shadowOf(page).pushEntryToHistory("https://example.org/b");
        // A left-to-right drag across nearly the full width with a 5 px vertical drift; the
        // assertion expects exactly one goBack from it.
        drag(5, 200, layout.getWidth() - 5, 205);
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        // The mirrored drag, right to left, is expected to give exactly one goForward.
        drag(layout.getWidth() - 5, 200, 5, 205);
        assertEquals(1, shadowOf(page).getGoForwardInvocations());

        // the bubble navigates: with nothing behind the first start's home page, its Exit label leaves
        activity = BrowserActivityTest.start(new Intent(Intent.ACTION_MAIN));
        // This start bypasses startAt, so the layout field is refreshed here; otherwise drag would
        // dispatch to the previous activity's view.
        layout = activity.findViewById(R.id.custom_screen);
        drag(5, 200, layout.getWidth() - 5, 205);
        assertTrue(activity.isFinishing());
    }

    /** A page wider than the screen, resting at its left edge. */
    @Implements(WebView.class)
    public static class ShadowWideWebView extends ShadowWebView {
        @Implementation
        protected int computeHorizontalScrollRange() {
            // A fixed 2000 px scroll range for every WebView while this shadow is installed.
            return 2000;
        }
    }

    /**
     * Repeats the two drags of swipingRightGoesBackOnce with the wide-page shadow: the
     * left-to-right drag must still go back once, but the right-to-left drag must give no
     * goForward.
     */
    @Test
    @Config(shadows = ShadowWideWebView.class)
    public void aWidePageAtItsLeftEdgeSwipesBackButScrollsOnward() {
        startAt("https://example.org/a");
        WebView page = activity.getController().getCurrentWebView();
        shadowOf(page).pushEntryToHistory("https://example.org/a");
        shadowOf(page).pushEntryToHistory("https://example.org/b");
        drag(5, 200, layout.getWidth() - 5, 205);
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        drag(layout.getWidth() - 5, 200, 5, 205);
        assertEquals(0, shadowOf(page).getGoForwardInvocations());
    }

    @Test
    public void scrollingUpHidesTheToolbar() {
        startAt("https://example.org/a");
        Toolbar toolbar = activity.findViewById(R.id.tool_bar);
        assertEquals(Toolbar.STATE_SHOWN, toolbar.getToolbarState());
        // A 200 px drag upward, from y 300 to y 100, is expected to collapse the toolbar, and the
        // reverse drag to show it again.
        drag(160, 300, 160, 100);
        assertEquals(Toolbar.STATE_COLLAPSED, toolbar.getToolbarState());
        drag(160, 100, 160, 300);
        assertEquals(Toolbar.STATE_SHOWN, toolbar.getToolbarState());
    }

    @Test
    public void pinchingAPageThatForbidsZoomForcesIt() {
        startAt("https://example.org/a");
        WebView page = activity.getController().getCurrentWebView();
        long down = SystemClock.uptimeMillis();
        // The first finger goes down alone at (100, 200), as a real pinch starts, before the
        // second pointer joins.
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 200, 0));
        layout.dispatchTouchEvent(twoFingers(down, down + 10,
                MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
        // Each move widens the spread by 10, from 110 to 250, so the finger distance grows from
        // the 200 px of the pointer-down to 500 px; no up is ever sent, so the zoom is read
        // mid-gesture.
        for (int i = 1; i <= 15; i++) {
            layout.dispatchTouchEvent(twoFingers(down, down + 10 + i * 16, MotionEvent.ACTION_MOVE, 100 + i * 10));
        }
        assertEquals(130, page.getSettings().getTextZoom());

        // the next page starts at the chosen zoom again
        shadowOf(page).getWebViewClient().onPageStarted(page, "https://example.org/b", null);
        assertEquals(BrowserSettings.getInstance().getTextZoom(), page.getSettings().getTextZoom());
        // Guards the previous check: if the saved text zoom were 130 itself, the reset would be
        // indistinguishable from the pinched value.
        assertTrue(BrowserSettings.getInstance().getTextZoom() < 130);
    }
}
