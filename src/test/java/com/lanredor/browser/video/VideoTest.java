package com.lanredor.browser.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.draverel.video.player.VideoView;
import com.draverel.video.player.VideoViewManager;
import com.lanredor.browser.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    static final String VIDEO = "https://cdn.example.org/clips/sunset.mp4";

    @Before
    public void playable() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** The managers are the app's singletons: each test starts with its own, on its own application. */
    @After
    public void forgetPlayers() throws Exception {
        java.lang.reflect.Field pip = PipManager.class.getDeclaredField("instance");
        pip.setAccessible(true);
        pip.set(null, null);
        java.lang.reflect.Field manager = VideoViewManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    @Test
    public void floatingWindowTakesThePlayerAndGivesItBack() {
        VideoView player = startFloating();
        PipManager pip = PipManager.getInstance();

        View window = (View) player.getParent();
        assertTrue(window instanceof FloatWindow);
        assertTrue(window.isAttachedToWindow());
        assertTrue(player.isPlaying());
        View playButton = window.findViewById(R.id.start_play);
        assertEquals(View.GONE, playButton.getVisibility());

        window.findViewById(R.id.btn_close).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(pip.isAttached());
        assertFalse(window.isAttachedToWindow());
        assertNull(player.getParent());
        assertEquals(VideoView.STATE_IDLE, player.getCurrentPlayState());
    }

    @Test
    public void floatingButtonsFollowThePlayState() {
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(60000, 0);
        media.scheduleBufferUnderrunAtOffset(1000, 1000);
        media.scheduleErrorAtOffset(5000, 1, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), media);
        VideoView player = startFloating();
        View window = (View) player.getParent();
        View play = window.findViewById(R.id.start_play);
        View scale = window.findViewById(R.id.btn_scale);
        View loading = window.findViewById(R.id.loading);
        View close = window.findViewById(R.id.btn_close);

        ((View) play.getParent().getParent()).performClick(); // a tap shows the buttons
        play.performClick();
        assertEquals(VideoView.STATE_PAUSED, player.getCurrentPlayState());
        assertEquals(View.VISIBLE, play.getVisibility());
        assertFalse(play.isSelected());
        assertEquals(View.VISIBLE, scale.getVisibility());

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

    private static VideoView startFloating() {
        PipManager.getInstance();
        VideoView player = VideoViewManager.instance().get("PIP");
        player.setUrl(VIDEO);
        PipManager.getInstance().attachPip();
        player.start();
        ShadowLooper.idleMainLooper();
        return player;
    }
}
