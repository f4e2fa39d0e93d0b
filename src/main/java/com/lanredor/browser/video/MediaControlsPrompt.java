/*
 * A bar that offers a detected video address for full-screen playback, for playback in the
 * floating window, or for download. showUrl filters the address and may swap it for a video
 * address found in its query string, then shows the bar with the address in its text view. Each
 * action reads that text back as its source. Playback needs a tab, and download also needs a
 * listener; both are set through setTab and setDownloadListener and cleared by unbind. The child
 * views are looked up in onFinishInflate, so show and hide rely on the bar having been inflated
 * from its layout.
 */
package com.lanredor.browser.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanredor.browser.BrowserDownloadListener;
import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.R;
import com.lanredor.browser.Tab;
import com.lanredor.browser.UrlUtils;
import com.lanredor.browser.util.RuleParser;
import com.draverel.video.factory.PlayerFactory;
import com.draverel.video.player.VideoView;
import com.draverel.video.player.VideoViewConfig;
import com.draverel.video.player.VideoViewManager;
import com.draverel.video.util.PlayerLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaControlsPrompt extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "MCP";

    /**
     * Matches an absolute http or https address made of a host of letters, digits, dots and
     * hyphens, then path segments. The path characters include '?', '&' and '=', so a match runs
     * on through later parameters until it reaches a character outside the class.
     */
    static final Pattern URL_PATTERN = Pattern.compile("https?\\://[A-Za-z0-9\\.\\-]+" +
            "(/[A-Za-z0-9\\?\\&\\=;,\\+!'\\(\\)\\*\\-\\._~%]*)*");

    public MediaControlsPrompt(Context context) {
        this(context, null);
    }

    public MediaControlsPrompt(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sets the player library's static configuration, with its player factory and logger, each
        // time a bar is built.
        VideoViewManager.setConfig(VideoViewConfig.newBuilder()
                .setEnabled(true)
                .setPlayerFactory(PlayerFactory.create())
                .setLogger(new PlayerLogger())
                .build());
    }

    private void initViews() {
        sourceText = findViewById(R.id.prompt_video_src);
        playButton = findViewById(R.id.prompt_video_play);
        pipButton = findViewById(R.id.prompt_video_play_pip);
        downloadButton = findViewById(R.id.prompt_video_download);
        closeButton = findViewById(R.id.prompt_close);
        playButton.setOnClickListener(this);
        pipButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // Registering the bar itself makes it clickable, and its id falls to the default branch,
        // so taps on its background do nothing.
        setOnClickListener(this);
        downloadButton.setVisibility(
                BrowserSettings.getInstance().shouldShowDownload() ?
                        View.VISIBLE : View.GONE);
    }

    public boolean isUnbound() {
        return tab == null || downloadListener == null;
    }

    public void unbind() {
        tab = null;
        downloadListener = null;
    }

    public void reset(String url) {
        mimeSubtype = "";
        contentDisposition = "";
    }

    public void setDownloadListener(BrowserDownloadListener listener) {
        downloadListener = listener;
    }

    public void setTab(Tab tab) {
        this.tab = tab;
    }

    public void hide() {
        // If the bar is already hidden, it returns at once and leaves the fields untouched.
        if(getVisibility() == View.GONE) {
            return;
        }
        mimeSubtype = "";
        contentDisposition = "";
        sourceText.setText("");
        this.setVisibility(View.GONE);
    }

    public void show(String url){
        showUrl(url,false);
    }

    /**
     * 显示
     * @param url 播放源
     * @param play 为 true 时不检查地址
     */
    public void showUrl(String url,boolean play){
        // Null, empty and non-http(s) addresses are ignored and leave the bar as it was.
        if(TextUtils.isEmpty(url)) {
            return;
        }
        if(!url.startsWith("http:") && !url.startsWith("https:")) {
            return;
        }

        //看看有没有完整地址在参数里面
        int queryStart = url.indexOf('?');
        // The address is kept when play is set, or when the part before '?' counts as a video
        // address. With no query string at all, it is kept only if the whole address counts as
        // one.
        if(play || queryStart == -1 || UrlUtils.isVideoUrl(url.substring(0,queryStart))){
            if(!play && queryStart == -1 && !UrlUtils.isVideoUrl(url)){
                return;
            }
        } else {
            // Otherwise the query string is scanned for embedded addresses, and the first one that
            // counts as a video address replaces the original. If none does, nothing is shown.
            String params = url.substring(queryStart);
            String newUrl = "";
            Matcher matcher = URL_PATTERN.matcher(params);
            while (true){
                if(matcher.find()){
                    newUrl = matcher.group();
                    if(UrlUtils.isVideoUrl(newUrl)){
                        break;
                    }
                } else {
                    newUrl = "";
                    break;
                }
            }
            if(TextUtils.isEmpty(newUrl)) {
                return;
            }
            url = newUrl;
        }

        // This is the player PipManager registers under "PIP". While it is playing, the bar stays
        // hidden and its text is not updated.
        VideoView pipPlayer = VideoViewManager.instance().get("PIP");
        boolean isPlayingPip = pipPlayer != null && pipPlayer.isPlaying();
        if(!isPlayingPip) {
            sourceText.setText(url);
            this.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses a fixed default title when there is no tab or the page is not loaded. Otherwise it
     * tries the tab title, then a title parsed from the tab's address with parse errors ignored,
     * and finally the default.
     */
    private String getVideoTitle(){
        String videoTitle = "Lumora";
        if(tab != null && tab.isPageLoaded()){
            videoTitle = tab.getTitle();
            if(TextUtils.isEmpty(videoTitle)) {
                videoTitle = "";
                try {
                    videoTitle = new RuleParser(tab.getUrl()).getTitle();
                } catch (Exception ignore) {
                }
            }
            if(TextUtils.isEmpty(videoTitle)) {
                videoTitle = "Lumora";
            }
        }
        return videoTitle;
    }

    private void downloadVideo(){
        if(tab != null && downloadListener != null) {

            WebView webView = tab.getWebView();
            String url = sourceText.getText().toString();
            String mimeType = TextUtils.isEmpty(mimeSubtype) ? "video/*" : ("video/" + mimeSubtype);
            downloadListener.onDownloadStart(url, webView.getSettings().getUserAgentString(), contentDisposition, mimeType, 0L);
        }
    }

    private void openPlayer(){
        if(tab != null && tab.getWebView() != null) {
            Activity activity = tab.getController().getActivity();
            // The shown address and the derived title are sent as extras, and VideoPlayerActivity
            // reads them back with the same keys.
            Intent intent = new Intent(activity, VideoPlayerActivity.class);
            intent.putExtra(VideoPlayerActivity.VIDEO_SOURCE,sourceText.getText().toString());
            intent.putExtra(VideoPlayerActivity.VIDEO_TITLE,getVideoTitle());
            activity.startActivity(intent);
        }
    }

    /**
     * On API 23+, the floating window needs the overlay permission. If it is missing, this only
     * requests it and returns, so the user has to tap again.
     */
    private void playInPip(){
        if(tab != null && tab.getWebView() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && tab.getController() != null) {
                if (!Settings.canDrawOverlays(tab.getController().getActivity())) {
                    tab.getController().requestOverlayPermission();
                    return;
                }
            }

            // On first use, PipManager.getInstance() builds the singleton, which registers the
            // player fetched under "PIP" below. An attached window is detached before release
            // because release does nothing while attached, so the old video is dropped before the
            // new address is set.
            if (PipManager.getInstance().isAttached()) {
                PipManager.getInstance().detachPip();
                PipManager.getInstance().release();
            }

            // Lets the window's full-screen button reopen the player activity.
            PipManager.getInstance().setActivityClass(VideoPlayerActivity.class);
            VideoView pipPlayer = VideoViewManager.instance().get("PIP");
            pipPlayer.setUrl(sourceText.getText().toString());
            pipPlayer.setVideoTitle(getVideoTitle());

            PipManager.getInstance().attachPip();
            pipPlayer.start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prompt_video_play_pip: //画中画
                playInPip();
                break;
            case R.id.prompt_video_play:
                openPlayer();
                break;
            case R.id.prompt_video_download:
                downloadVideo();
                break;
            case R.id.prompt_close:
                this.hide();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private Tab tab;
    private BrowserDownloadListener downloadListener;
    /**
     * Both fields start as null, reset and hide set them to empty strings, and downloadVideo reads
     * them.
     */
    private String mimeSubtype;
    private String contentDisposition;
    private TextView sourceText; //地址
    private ImageView playButton; //播放
    private ImageView pipButton; //画中画
    private ImageView downloadButton; //下载
    private ImageView closeButton; //关闭
}
