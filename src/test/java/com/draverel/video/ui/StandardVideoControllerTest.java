/*
 * Drives a `VideoView` with a `StandardVideoController` through a failed start, a retry from the
 * error overlay, playback to the end and a replay from the completion overlay. At each step it
 * checks the player's state and which overlay is visible. The test takes the controller's first
 * and second children as the error and completion views.
 */
package com.draverel.video.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.draverel.video.player.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StandardVideoControllerTest {

    @Test
    public void errorRetriesAndTheEndReplays() {
        // No media info is registered for this URL, so the shadow media player cannot open it and
        // `start` ends in `STATE_ERROR`.
        String url = "https://cdn.example.org/clips/rain.mp4";
        VideoView<?> player = new VideoView<>(RuntimeEnvironment.getApplication());
        StandardVideoController controller = new StandardVideoController(RuntimeEnvironment.getApplication());
        player.setVideoController(controller);
        View errorView = controller.getChildAt(0);
        View completeView = controller.getChildAt(1);

        player.setUrl(url);
        player.start();
        assertEquals(VideoView.STATE_ERROR, player.getCurrentPlayState());
        assertEquals(View.VISIBLE, errorView.getVisibility());

        // Registers a clip 1000 ms long with no preparation delay. Clicking the error view then
        // retries, and the idle runs the posted preparation, so playback begins.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        errorView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(VideoView.STATE_PLAYING, player.getCurrentPlayState());
        assertEquals(View.GONE, errorView.getVisibility());

        // Idling 2 seconds of main-looper time passes the clip's 1000 ms length, so playback
        // completes and the completion view appears.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(VideoView.STATE_PLAYBACK_COMPLETED, player.getCurrentPlayState());
        assertEquals(View.VISIBLE, completeView.getVisibility());
        // The replay click takes effect at once: the player is playing and the overlay is hidden
        // without any idling.
        completeView.performClick();
        assertTrue(player.isPlaying());
        assertEquals(View.GONE, completeView.getVisibility());
    }
}
