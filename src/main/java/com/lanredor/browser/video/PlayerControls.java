/*
 * Defines the contract for a layer of video controls. It owns a View that can be shown, hidden and
 * reset, takes key presses, and reports visibility changes through a listener. Nested callbacks
 * carry play, pause, fullscreen, title, mute, url, error and completion events.
 */
package com.lanredor.browser.video;

import android.view.KeyEvent;
import android.view.View;

public interface PlayerControls {
	public interface PlaybackListener {
		void onPlay();
		void onPause();
		void onFullscreenChanged(boolean fullscreen);
		void onTitleChanged(String title);
		void onMuteChanged(boolean mute);
		void onUrlChanged(String url);
		void onErrorMessage(String error);
		void onComplete();
	}
	
	public interface ControlsVisibilityListener {
		public void onVisibilityChanged(boolean visible);
	}
	
	View getView();
	void setView(View view);
	void show();
	void hide();
	void setControlsVisibilityListener(ControlsVisibilityListener listener);
	void reset();
	boolean onKeyDown(int keyCode, KeyEvent evt);

	/** The page's video events now reach this layer as its PlaybackListener. */
	void onVideoListenerSet();
}
