/*
 * start drives playback: from idle or an error it builds a player through the configured factory,
 * registers this view for its callbacks and prepares the URL asynchronously, and the callbacks
 * then move playState through prepared, playing, buffering, completed or error. Every change goes
 * through setPlayState, which logs it when enabled and forwards it to the controller. The Surface
 * follows the TextureView, so it is bound whether the surface or the player appears first.
 * playerState holds the screen mode, apart from playState.
 */
package com.draverel.video.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.draverel.video.controller.BaseVideoController;

import java.io.IOException;

/**
 * A player view: plays one URL through a MediaPlayer onto a TextureView and tells its controller
 * each play state. It can move between parents (a screen, a floating window) while it plays.
 */
public class VideoView<P extends MediaPlayer> extends FrameLayout implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;
    public static final int STATE_BUFFERING = 6;
    public static final int STATE_BUFFERED = 7;

    /** What the player's controls hand on to the screen that shows it. */
    public interface VideoDelegate {
        void onSaveScreenShot(Bitmap bitmap, String url, String videoTitle);

        void onShareVideo(String title, String url, Bitmap bitmap);

        void onStartDownload(String url);

        void onStartPlayInPIP();
    }

    private final TextureView textureView;
    private P player;
    private Surface surface;
    private BaseVideoController controller;
    private VideoDelegate videoDelegate;
    private String url;
    private String videoTitle;
    private int playState = STATE_IDLE;
    private int playerState;

    public VideoView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public VideoDelegate getVideoDelegate() {
        return videoDelegate;
    }

    public void setVideoDelegate(VideoDelegate videoDelegate) {
        this.videoDelegate = videoDelegate;
    }

    /** Puts the controller over the video in place of the one before; null leaves none. */
    public void setVideoController(BaseVideoController videoController) {
        removeView(controller);
        controller = videoController;
        if (controller != null) {
            // setVideoView runs before addView, so the components are attached to this player
            // before the controller is shown.
            controller.setVideoView(this);
            addView(controller);
        }
    }

    public int getCurrentPlayState() {
        return playState;
    }

    /** The screen mode last set. */
    public int getCurrentPlayerState() {
        return playerState;
    }

    public void setScreenMode(int screenMode, int orientation) {
        // The controller is told the screen mode twice: as player state and, with the orientation,
        // as screen state.
        playerState = screenMode;
        if (controller != null) {
            controller.setPlayerState(screenMode);
            controller.setScreenState(screenMode, orientation);
        }
    }

    /** From idle or an error it opens the URL and plays once prepared; paused or ended, it plays on. */
    @SuppressWarnings("unchecked")
    public void start() {
        // Any other state, such as PREPARING, PLAYING or BUFFERING, makes start do nothing.
        if (playState == STATE_IDLE || playState == STATE_ERROR) {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            // A player left from an earlier attempt, such as one that failed, is released before a
            // new one is made.
            releasePlayer();
            VideoViewConfig config = VideoViewManager.getConfig();
            player = (P) config.playerFactory.createPlayer(getContext());
            player.setOnPreparedListener(this);
            player.setOnInfoListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            // If the TextureView's surface already exists it is bound now; otherwise
            // onSurfaceTextureAvailable binds it later.
            if (surface != null) {
                player.setSurface(surface);
            }
            try {
                player.setDataSource(url);
                player.prepareAsync();
                setPlayState(STATE_PREPARING);
            } catch (IOException | RuntimeException e) {
                setPlayState(STATE_ERROR);
            }
        } else if (playState == STATE_PAUSED || playState == STATE_PLAYBACK_COMPLETED) {
            // From PLAYBACK_COMPLETED, MediaPlayer.start plays again from the beginning.
            player.start();
            setPlayState(STATE_PLAYING);
        }
    }

    public void pause() {
        // isPlaying rules out a null or errored player, so pause before start or after an error
        // does nothing.
        if (isPlaying()) {
            player.pause();
            setPlayState(STATE_PAUSED);
        }
    }

    public void resume() {
        if (playState == STATE_PAUSED) {
            start();
        }
    }

    public boolean isPlaying() {
        return player != null && playState != STATE_ERROR && player.isPlaying();
    }

    /** Stops and lets go of the media player; start opens the URL again. */
    public void release() {
        releasePlayer();
        // Going back to IDLE is what makes the next start build a new player instead of resuming.
        setPlayState(STATE_IDLE);
    }

    /** Back is the screen's: the player has no mode of its own to leave. */
    public boolean onBackPressed() {
        return false;
    }

    /** The frame shown now, or null while none is drawn. */
    public Bitmap doScreenShot() {
        return textureView.getBitmap();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void setPlayState(int state) {
        playState = state;
        VideoViewConfig config = VideoViewManager.getConfig();
        if (config.enabled && config.logger != null) {
            config.logger.log("play state " + state + ": " + url);
        }
        if (controller != null) {
            controller.setPlayState(state);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // PREPARED is reported before playback starts, so the controller sees PREPARING, PREPARED
        // and PLAYING in that order.
        setPlayState(STATE_PREPARED);
        mp.start();
        setPlayState(STATE_PLAYING);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            setPlayState(STATE_BUFFERING);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            setPlayState(STATE_BUFFERED);
            // After BUFFERED the state settles on PLAYING or PAUSED from what the player is
            // actually doing, so the controller is never left in a buffering state.
            setPlayState(mp.isPlaying() ? STATE_PLAYING : STATE_PAUSED);
        }
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setPlayState(STATE_PLAYBACK_COMPLETED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        setPlayState(STATE_ERROR);
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // A new Surface is made for each texture and bound at once if a player exists; otherwise
        // start binds it.
        surface = new Surface(texture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (player != null) {
            // The player is detached first so it stops drawing to a surface that is about to be
            // released.
            player.setSurface(null);
        }
        surface.release();
        surface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself; the Surface made
        // over it was released just above.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
