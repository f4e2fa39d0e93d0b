/*
 * A lazily created singleton that owns one player, registered with the player manager under "PIP",
 * and the floating window that can host it. attachPip moves the player into the window and
 * detachPip takes it out. While the player is attached, pause, resume, release and back presses
 * from the activity are ignored so playback continues in the window, which means release only acts
 * after detachPip.
 */
package com.lanredor.browser.video;

import android.view.View;

import com.lanredor.browser.Browser;
import com.draverel.video.player.VideoView;
import com.draverel.video.player.VideoViewManager;
import com.draverel.video.util.PlayerUtils;

/**
 * 此单例管理FloatWindow的生命周期及其中的播放器
 */
public class PipManager {

    private static PipManager instance;

    private VideoView player;
    private FloatWindow floatWindow;
    private FloatVideoController floatVideoController;
    private Class activityClass;
    /**
     * Stays at -1 until set, and release resets it along with the recorded activity class.
     */
    private int orientation = -1;

    public static PipManager getInstance() {
        if (instance == null) {
            synchronized (PipManager.class) {
                if (instance == null) {
                    instance = new PipManager();
                }
            }
        }
        return instance;
    }

    private PipManager() {
        // The player, controller and window are built once with the Browser instance as context
        // and are held here beyond any one activity. The window starts at 50,50.
        player = new VideoView<>(Browser.getInstance());
        VideoViewManager.instance().add(player, "PIP");
        floatVideoController = new FloatVideoController(Browser.getInstance());
        floatWindow = new FloatWindow(Browser.getInstance(), 50, 50);
        floatVideoController.setFloatView(floatWindow);
    }

    public Class getActivityClass() {
        return activityClass;
    }

    public int getOrientation(){
        return orientation;
    }

    private boolean attached;

    public boolean isAttached() {
        return attached;
    }

    public boolean onBackPressed(){
        // Returns false while the player is attached, so the activity handles the back press
        // itself.
        return !attached && player.onBackPressed();
    }

    public void pausePlayer() {
        if (attached) {
            return;
        }
        player.pause();
    }

    public void release() {
        if(attached){
            return;
        }
        PlayerUtils.removeFromParent(player);
        player.release();
        player.setVideoController(null);
        orientation = -1;
        activityClass = null;
    }

    public void resumePlayer() {
        if(attached) {
            return;
        }
        player.resume();
    }

    public void restore(){
        if(attached) {
            player.resume();
            floatWindow.setVisibility(View.VISIBLE);
        }
    }

    public void setActivityClass(Class activityClass) {
        this.activityClass = activityClass;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /***
     * 显示PIP画中画视频悬浮窗,可显示到所有界面
     */
    public void attachPip() {
        if(attached) {
            return;
        }
        try {
            PlayerUtils.removeFromParent(player);
            player.setVideoController(floatVideoController);
            // Brings the controller up to the player's current states before it is shown, so a
            // video that is already playing gets the matching controls.
            floatVideoController.setPlayState(player.getCurrentPlayState());
            floatVideoController.setPlayerState(player.getCurrentPlayerState());
            floatWindow.addView(player);
            floatWindow.attach();
            attached = true;
        } catch (Exception e){
            // Any failure in these steps leaves the manager marked as detached.
            attached = false;
        }
    }

    /***
     * 隐藏PIP画中画视频
     */
    public void detachPip() {
        if(!attached) {
            return;
        }
        floatWindow.detach();
        // Takes the player out of the window so a caller can place it in another parent.
        PlayerUtils.removeFromParent(player);
        attached = false;
    }
}
