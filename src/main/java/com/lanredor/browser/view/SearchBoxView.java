/*
 * Builds a search bar from a layout inflated into this RelativeLayout: an icon for the engine
 * named in BrowserSettings, a text area and a voice icon, on a dark or light background chosen
 * from the night-mode and wallpaper settings. Clicks on the three children go to the
 * SearchBoxCallback: the engine icon to showView, the text area to openHome and the voice icon to
 * notifyHost.
 */
package com.lanredor.browser.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.R;
import com.lanredor.browser.SearchBoxCallback;
import com.lanredor.browser.search.ImageLoader;
import com.lanredor.browser.util.ClickDebouncer;

public class SearchBoxView extends RelativeLayout implements View.OnClickListener {

    private ImageView engineIcon;
    private TextView searchBox;
    private ImageView voiceIcon;

    private SearchBoxCallback callback;

    public SearchBoxView(Context context, SearchBoxCallback callback) {
        super(context);
        this.callback = callback;
        init();
    }

    public void init() {
        // Attaching to this view makes the layout's views its children, which the findViewById
        // calls below depend on.
        LayoutInflater.from(getContext()).inflate(R.layout.search_box_view, this, true);
        engineIcon = findViewById(R.id.search_engine_icon);
        searchBox = findViewById(R.id.search_box);
        voiceIcon = findViewById(R.id.voice_icon);
        voiceIcon.setOnClickListener(this);
        // The bar itself also reports here; its clicks match no case below unless its id equals
        // one of the child ids.
        setOnClickListener(this);
        searchBox.setOnClickListener(this);
        engineIcon.setOnClickListener(this);
        loadEngineIcon();
        applyTheme();
    }

    /**
     * Reloads only the engine icon; a theme change needs applyTheme.
     */
    public void refresh() {
        loadEngineIcon();

    }

    public void loadEngineIcon() {
        ImageLoader.load(getContext(), engineIcon, BrowserSettings.getInstance().getSearchEngineName());
    }

    public void applyTheme() {
        if (BrowserSettings.getInstance().isNightMode() || BrowserSettings.getInstance().isEnableWallpaper()) {
            setBackgroundResource(R.drawable.search_box_shape_dark);
            voiceIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_browser_voice_dark));
        } else {
            setBackgroundResource(R.drawable.search_box_shape);
            voiceIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_browser_voice));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.search_engine_icon:
            callback.showView(engineIcon);
            break;
        case R.id.search_box:
            // A click ClickDebouncer reports as repeated for this id is dropped, so openHome is
            // not triggered twice.
            if (ClickDebouncer.isRepeatedKey(R.id.search_box)) {
                return;
            }
            callback.openHome();
            break;
        case R.id.voice_icon:
            callback.notifyHost();
            break;
        }
    }
}
