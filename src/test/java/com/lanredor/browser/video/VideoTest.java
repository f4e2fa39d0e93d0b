/*
 * Robolectric tests of video playback: the full-screen VideoPlayerActivity, the floating window
 * run by PipManager, the page prompt in BrowserActivity that offers a video found in the loaded
 * URL, and VideoCacheHelper. The screen and the floating window share one VideoView registered in
 * VideoViewManager under "PIP", and the tests follow that one instance as it moves between
 * parents. Before each test the clip is registered with ShadowMediaPlayer so it can be prepared;
 * after each test both singletons are reset through reflection. Controls are found by their
 * visible word with button(), downloads are checked through DownloadManager's task list, and the
 * player is started through startPlayer().
 */
package com.lanredor.browser.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.download.core.DownloadManager;

import com.draverel.swan.request.DownloadInfo;
import com.draverel.video.player.VideoView;
import com.draverel.video.player.VideoViewManager;
import com.lanredor.browser.BrowserActivity;
import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    /** Nothing listens there: a download of it fails at once, without the network. */
    static final String VIDEO = "http://localhost:1/clips/sunset.mp4";

    @Before
    public void playable() {
        // MediaInfo(60000, 0) gives a 60-second clip with no preparation delay, so playback starts
        // as soon as the looper idles.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** The managers are the app's singletons: each test starts with its own, on its own application. */
    @After
    public void forgetPlayers() throws Exception {
        for (Class<?> type : new Class<?>[] {PipManager.class, VideoViewManager.class}) {
            // Each class must have a static field named "instance"; writing null means the next
            // instance() or getInstance() call builds a new one.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    private static VideoPlayerActivity startPlayer(Intent intent) {
        // Only the target class is set; extras already on the intent, including one started by the
        // floating window, reach the activity unchanged.
        intent.setClass(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class);
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static Intent source() {
        // The source and title extras are what the player screen reads for its URL and action-bar
        // title.
        return new Intent().putExtra(VideoPlayerActivity.VIDEO_SOURCE, VIDEO).putExtra(VideoPlayerActivity.VIDEO_TITLE, "Sunset");
    }

    private static boolean downloading(String url) {
        // Exact string match against every known task, so a download counts whatever its state.
        for (DownloadInfo info : DownloadManager.getInstance().getAllTasks()) {
            if (url.equals(info.getUrl())) {
                return true;
            }
        }
        return false;
    }

    /** The player's control that shows the word. */
    private static View button(View view, String text) {
        // Depth-first, pre-order search that returns the first TextView whose text has these
        // characters. contentEquals compares by content, so styled text still matches. A missing
        // control yields null, and the caller's performClick then throws.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void playerScreenPlaysTheGivenUrlUnderItsTitle() {
        VideoPlayerActivity activity = startPlayer(source());
        VideoView player = VideoViewManager.instance().get("PIP");
        assertSame(activity.findViewById(R.id.player_container), player.getParent());
        assertEquals(VIDEO, player.getUrl());
        assertTrue(player.isPlaying());
        assertEquals("Sunset", activity.getSupportActionBar().getTitle());

        // Download must add a task for the clip, and Share must show a popup holding the share-app
        // grid.
        button(player, "Download").performClick();
        assertTrue(downloading(VIDEO));
        button(player, "Share").performClick();
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share.isShowing() && share.getContentView().findViewById(R.id.share_app_grid) != null);

        File folder = new File(BrowserSettings.getInstance().getCustomDownloadPath());
        folder.mkdirs();
        // Screenshots go to the custom download folder, named from the URL's last path segment,
        // "_", the title and ".jpeg"; a "/" in the title is dropped, so "Dusk/Dawn" gives
        // sunset.mp4_DuskDawn.jpeg.
        activity.onSaveScreenShot(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), VIDEO, "Sunset");
        assertTrue(new File(folder, "sunset.mp4_Sunset.jpeg").exists());
        activity.onSaveScreenShot(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), VIDEO, "Dusk/Dawn");
        assertTrue(new File(folder, "sunset.mp4_DuskDawn.jpeg").exists());
    }

    @Test
    public void floatingWindowTakesThePlayerAndGivesItBack() {
        VideoPlayerActivity activity = startPlayer(source());
        VideoView player = VideoViewManager.instance().get("PIP");
        // without leave to draw over other apps it is asked for, and the video plays on here
        button(player, "Float").performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(activity.isFinishing());
        assertTrue(player.isPlaying());
        ShadowSettings.setCanDrawOverlays(true);
        // With overlay permission granted, Float moves the same playing player into an attached
        // FloatWindow and finishes the screen.
        button(player, "Float").performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        View window = (View) player.getParent();
        assertTrue(window instanceof FloatWindow);
        assertTrue(window.isAttachedToWindow());
        assertTrue(player.isPlaying());

        // The window's full-screen button starts the player activity from the application context,
        // and that intent is replayed through startPlayer. The same VideoView returns to the new
        // screen's container and the window detaches.
        window.findViewById(R.id.btn_enter_fullscreen).performClick();
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        VideoPlayerActivity again = startPlayer(back);
        assertSame(player, VideoViewManager.instance().get("PIP"));
        assertSame(again.findViewById(R.id.player_container), player.getParent());
        assertFalse(window.isAttachedToWindow());
        assertTrue(player.isPlaying());
        assertEquals("Sunset", again.getSupportActionBar().getTitle());
        // the screen got its source back from the player
        button(player, "Download").performClick();
        assertTrue(downloading(VIDEO));

        button(player, "Float").performClick();
        ShadowLooper.idleMainLooper();
        // Closing the floating window detaches PipManager, leaves the player with no parent and
        // resets it to STATE_IDLE.
        window.findViewById(R.id.btn_close).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(PipManager.getInstance().isAttached());
        assertFalse(window.isAttachedToWindow());
        assertNull(player.getParent());
        assertEquals(VideoView.STATE_IDLE, player.getCurrentPlayState());
    }

    @Test
    public void floatingButtonsFollowThePlayState() {
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(60000, 0);
        // Replaces the @Before media info for this clip: a 1000 ms buffer underrun starting at
        // 1000 ms into playback, and an error at 5000 ms.
        media.scheduleBufferUnderrunAtOffset(1000, 1000);
        media.scheduleErrorAtOffset(5000, 1, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), media);
        VideoView player = VideoViewManager.instance().get("PIP");
        // In a fresh test no screen has run, so the shared player may not exist yet; getInstance()
        // is relied on to register it under "PIP".
        if (player == null) {
            PipManager.getInstance();
            player = VideoViewManager.instance().get("PIP");
        }
        player.setUrl(VIDEO);
        PipManager.getInstance().attachPip();
        player.start();
        ShadowLooper.idleMainLooper();
        View window = (View) player.getParent();
        // Taps go to play's grandparent, the area that shows and hides the floating controls.
        View play = window.findViewById(R.id.start_play);
        View scale = window.findViewById(R.id.btn_scale);
        View loading = window.findViewById(R.id.loading);
        View close = window.findViewById(R.id.btn_close);
        assertEquals(View.GONE, play.getVisibility());
        // The test expects play hidden while playing. With the player paused, one tap shows the
        // controls and a second hides them before playback resumes. Then a tap shows them, and
        // play pauses with the button visible, unselected, and with scale visible.
        player.pause(); // paused while the buttons are hidden: a tap shows them all
        ((View) play.getParent().getParent()).performClick();
        assertEquals(View.VISIBLE, play.getVisibility());
        ((View) play.getParent().getParent()).performClick();
        player.resume();

        ((View) play.getParent().getParent()).performClick(); // a tap shows the buttons
        play.performClick();
        assertEquals(VideoView.STATE_PAUSED, player.getCurrentPlayState());
        assertEquals(View.VISIBLE, play.getVisibility());
        assertFalse(play.isSelected());
        assertEquals(View.VISIBLE, scale.getVisibility());

        // Trace: resuming hides play. At 1500 ms the clip has passed the 1000 ms underrun, so the
        // player is buffering and loading shows. At 2500 ms the underrun's 1000 ms have ended,
        // loading hides and play is selected. Another 5000 ms passes the 5000 ms error: play is
        // hidden and close is shown.
        play.performClick();
        assertEquals(View.GONE, play.getVisibility());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(VideoView.STATE_BUFFERING, player.getCurrentPlayState());
        assertEquals(View.VISIBLE, loading.getVisibility());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, loading.getVisibility());
        assertTrue(play.isSelected());

        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        assertEquals(VideoView.STATE_ERROR, player.getCurrentPlayState());
        assertEquals(View.GONE, play.getVisibility());
        assertEquals(View.VISIBLE, close.getVisibility());
    }

    @Test
    public void pageWithAVideoUrlOffersIt() {
        String embedded = "https://cdn.example.org/clips/rain.mp4";
        // The page URL carries a video URL in its query; opening it must show the prompt with that
        // embedded URL. A non-video page hides the prompt, and loading the clip's own URL shows it
        // as the source.
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("https://site.example/watch?from=" + embedded));
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, page).setup().get();
        ShadowLooper.idleMainLooper();
        View prompt = browser.findViewById(R.id.media_controls_prompt);
        TextView source = browser.findViewById(R.id.prompt_video_src);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals(embedded, source.getText().toString());
        browser.getController().loadUrl("https://site.example/about");
        assertEquals(View.GONE, prompt.getVisibility());
        browser.getController().loadUrl(VIDEO);
        assertEquals(VIDEO, source.getText().toString());

        // Download goes through a confirmation dialog before a task exists; play starts the player
        // screen with the prompt's source.
        browser.findViewById(R.id.prompt_video_download).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        assertTrue(downloading(VIDEO));

        browser.findViewById(R.id.prompt_video_play).performClick();
        Intent play = shadowOf(browser).getNextStartedActivity();
        assertEquals(VIDEO, play.getStringExtra(VideoPlayerActivity.VIDEO_SOURCE));

        browser.findViewById(R.id.prompt_video_play_pip).performClick();
        // Floating playback asks for overlay permission first; once it is granted, the shared
        // player plays in a FloatWindow.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(browser).getNextStartedActivity().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        browser.findViewById(R.id.prompt_video_play_pip).performClick();
        ShadowLooper.idleMainLooper();
        VideoView player = VideoViewManager.instance().get("PIP");
        assertTrue(player.getParent() instanceof FloatWindow);
        assertTrue(player.isPlaying());

        browser.findViewById(R.id.prompt_close).performClick();
        assertEquals(View.GONE, prompt.getVisibility());
        browser.getController().loadUrl(embedded);
        assertEquals(View.GONE, prompt.getVisibility()); // the floating window plays on: no new offer
    }

    @Test
    public void videoCacheTellsCachedVideosAndClears() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A clip counts as cached once its cache file exists; clearCache must report success and
        // remove both that file and the temp file.
        assertFalse(VideoCacheHelper.isCached(context, VIDEO));
        File cached = VideoCacheHelper.getCache(context).getCacheFile(VIDEO);
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        assertTrue(VideoCacheHelper.getCache(context).getTempFile(VIDEO).createNewFile());
        assertTrue(VideoCacheHelper.isCached(context, VIDEO));
        assertTrue(VideoCacheHelper.clearCache(context));
        assertFalse(VideoCacheHelper.isCached(context, VIDEO));
    }
}
