package com.lanredor.browser.video;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.R;
import com.lanredor.browser.download.DownloadHelper;
import com.lanredor.browser.util.BitmapUtils;
import com.lanredor.browser.util.FileUtils;
import com.lanredor.browser.util.ThemeUtils;
import com.lanredor.browser.util.ToastUtils;
import com.lanredor.browser.view.SharePopup;
import com.draverel.video.BaseActivity;
import com.draverel.video.factory.PlayerFactory;
import com.draverel.video.player.VideoView;
import com.draverel.video.player.VideoViewConfig;
import com.draverel.video.player.VideoViewManager;
import com.draverel.video.ui.StandardVideoController;
import com.draverel.video.util.PlayerLogger;

@Keep
public class VideoPlayerActivity extends BaseActivity implements VideoView.VideoDelegate {

    private FrameLayout mPlayerContainer;
    private String mVideoSource = "";

    public static final String VIDEO_TITLE = "video_title";
    public static final String VIDEO_SOURCE = "video_source";
    /**
     * A single regex character class of ASCII and full-width punctuation, stripped from screenshot
     * file names.
     */
    private static final String SPECIAL_CHARS = "[`~!@#$%^&*()+=|{}':;',\\[\\]<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";

    @Override
    public void onBackPressed() {
        // The shared player gets the back press first, unless the floating window holds it.
        if(PipManager.getInstance().onBackPressed()){
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.video_player_activity);

            VideoViewManager.setConfig(VideoViewConfig.newBuilder()
                    .setEnabled(true)
                    .setPlayerFactory(PlayerFactory.create())
                    .setLogger(new PlayerLogger())
                    .build());

            // The source extra takes precedence over the intent's data address, and a missing
            // title is guessed from the source.
            mVideoSource = getIntent().getStringExtra(VIDEO_SOURCE);
            String videoTitle = getIntent().getStringExtra(VIDEO_TITLE);
            if (TextUtils.isEmpty(mVideoSource)) {
                mVideoSource = getIntent().getDataString();
            }
            if (TextUtils.isEmpty(videoTitle)) {
                videoTitle = FileUtils.guessTitle(mVideoSource);
            }

            // Called for its side effect: building the singleton registers the "PIP" player
            // fetched just below.
            PipManager.getInstance();
            mPlayerContainer = findViewById(R.id.player_container);
            VideoView pipPlayer = getVideoViewManager().get("PIP");
            // reopened from the floating window, the intent carries no source: the player has it
            if (TextUtils.isEmpty(mVideoSource) && PipManager.getInstance().isAttached()) {
                mVideoSource = pipPlayer.getUrl();
            }

            // An explicit title is stored on the player, so a later reopening from the window can
            // read it back.
            if (TextUtils.isEmpty(videoTitle)) {
                videoTitle = pipPlayer.getVideoTitle();
            } else {
                pipPlayer.setVideoTitle(videoTitle);
            }

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(videoTitle);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            StandardVideoController controller = new StandardVideoController(this);
            controller.setTitle(videoTitle, true);

            pipPlayer.setVideoController(controller);
            pipPlayer.setScreenMode(0, 2);

            // When coming from the window, the player is detached from it and the new controller
            // is synced to the player's current states instead of receiving a new address.
            // Otherwise this activity is recorded for the window's full-screen button and the
            // source is set.
            if (PipManager.getInstance().isAttached()) {
                PipManager.getInstance().detachPip();
                controller.setPlayerState(pipPlayer.getCurrentPlayerState());
                controller.setPlayState(pipPlayer.getCurrentPlayState());
            } else {
                PipManager.getInstance().setActivityClass(VideoPlayerActivity.class);
                pipPlayer.setUrl(mVideoSource);
            }
            // The player may still sit in another container, so it is removed from it before being
            // added here.
            if (pipPlayer.getParent() != null) {
                ViewGroup parent = (ViewGroup) pipPlayer.getParent();
                parent.removeView(pipPlayer);
            }
            mPlayerContainer.addView(pipPlayer);
            pipPlayer.setVideoDelegate(this);
            pipPlayer.start();
            controller.show();
            ThemeUtils.setStatusBarColor(this, R.color.black);
        } catch (Exception e) {
            // Any failure during setup closes the activity.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mPlayerContainer != null) {
            mPlayerContainer.removeAllViews();
        }
        // release does nothing while the window is attached, so leaving through onStartPlayInPIP
        // keeps the video playing in the window; in every other case the player is released here.
        PipManager.getInstance().release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // The home button finishes the activity, and the item is still passed on to the base
        // class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here, and resuming below, do nothing while the window is attached, so only the
        // player shown in this screen follows the activity lifecycle.
        PipManager.getInstance().pausePlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PipManager.getInstance().resumePlayer();
    }

    @Override
    public void onSaveScreenShot(Bitmap bitmap, String url, String videoTitle) {
        // Name = guessed file name, "_" and the title, with the listed punctuation (the path
        // separator among it) removed, then ".jpeg". "clip.mp4" with title "A/B" gives
        // "clip.mp4_AB.jpeg".
        String filename = FileUtils.guessFileName(getRealUrl(url), "","video/*");
        filename = (filename + "_" + videoTitle).replaceAll(SPECIAL_CHARS, "") + ".jpeg";
        if (BitmapUtils.saveAsJpeg(bitmap, filename, BrowserSettings.getInstance().getCustomDownloadPath())) {
            ToastUtils.showShort(VideoPlayerActivity.this, R.string.right_recommend_add_link_saved);
        }
    }

    @Override
    public void onShareVideo(String title, String url, Bitmap bitmap) {
        SharePopup sharePopup = new SharePopup(VideoPlayerActivity.this);
        sharePopup.showSharePopup(getVideoViewManager().get("PIP"), title, getRealUrl(url), bitmap);
    }

    @Override
    public void onStartDownload(String url) {
        String userAgent = BrowserSettings.getInstance().buildUserAgent();
        String mimetype = "video/*";
        String source = getRealUrl(url);
        DownloadHelper.getInstance().startDownload(VideoPlayerActivity.this, source, userAgent, null, mimetype, "", false,
                FileUtils.guessFileName(source, null, mimetype), null);
    }

    @Override
    public void onStartPlayInPIP() {
        // Without leave to draw over other apps the window can't be attached: it is asked for and
        // the player plays on here, so the user taps again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
            return;
        }
        PipManager.getInstance().attachPip();
        finish();
    }

    /**
     * 地址指向 127.0.0.1 时换回原始的视频源地址
     */
    private String getRealUrl(String url) {
        if(TextUtils.isEmpty(url)){
            return url;
        }
        if(url.contains("127.0.0.1")){
            return mVideoSource;
        }
        return url;
    }

}
