/*
 * A vertical column: a logo two toolbar heights tall, then the search box inside a container with
 * margins. The constructor reads the logo resource once and hands it to the DoodleView through a
 * GifDecoder. The logo's visibility is set by onOrientationChanged, collapse and refreshLogo, and
 * each call overwrites the last. In the constructor refreshLogo runs last, so the settings decide
 * the logo's visibility, not the orientation.
 */
package com.lanredor.browser.homepage;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.HomePageHelper;
import com.lanredor.browser.R;
import com.lanredor.browser.doodle.DoodleView;
import com.lanredor.browser.doodle.GifDecoder;
import com.lanredor.browser.view.SearchBoxView;

import java.io.IOException;
import java.io.InputStream;

/**
 * The top of the home page: the browser logo (a DoodleView) above the search row.
 */
public class SearchBoxLayout extends LinearLayout {

    private final DoodleView logo;
    private final FrameLayout searchBoxContainer;
    private final SearchBoxView searchBox;

    public SearchBoxLayout(Activity activity, HomePageHelper helper, int screenMode) {
        super(activity);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Every size derives from the toolbar height. With a unit of 56 px the logo is 112 px
        // high, the box 56 px, the side margins 28 px and the vertical margins 18 px (56 / 3
        // rounded down).
        int unit = getResources().getDimensionPixelSize(R.dimen.toolbar_height);
        logo = new DoodleView(activity);
        addView(logo, new LayoutParams(LayoutParams.MATCH_PARENT, unit * 2));
        searchBoxContainer = new FrameLayout(activity);
        searchBox = new SearchBoxView(activity, helper);
        searchBoxContainer.addView(searchBox, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, unit));
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(unit / 2, unit / 3, unit / 2, unit / 3);
        addView(searchBoxContainer, params);
        onOrientationChanged(screenMode != Configuration.ORIENTATION_LANDSCAPE);
        // The logo never changes: it is read and decoded once, a still image through the doodle path.
        try (InputStream in = getResources().openRawResource(R.drawable.ic_browser_logo)) {
            // The buffer is sized by available(), and a single read must fill it. A shorter read
            // leaves the logo without a doodle.
            byte[] data = new byte[in.available()];
            if (in.read(data) == data.length) {
                logo.setDoodle(new GifDecoder(data));
            }
        } catch (IOException e) {
            // nothing to draw: the logo view stays empty
        }
        // Runs after onOrientationChanged, so its choice replaces the one made for the
        // orientation.
        refreshLogo();
    }

    /**
     * Pins this layout to the top of a FrameLayout parent at full width.
     */
    public FrameLayout.LayoutParams createLayoutParams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP);
    }

    public DoodleView getBrowserLogo() {
        return logo;
    }

    public FrameLayout getSearchBoxContainer() {
        return searchBoxContainer;
    }

    /** The logo shows unless a wallpaper hides it. */
    public void refreshLogo() {
        BrowserSettings settings = BrowserSettings.getInstance();
        // With wallpaper off, or with wallpaper on and the logo allowed, it is visible. Otherwise
        // it is INVISIBLE and still keeps its space.
        logo.setVisibility(!settings.isEnableWallpaper() || settings.isLogoShownOnWallpaper() ? VISIBLE : INVISIBLE);
    }

    /** The engine icon and theme follow the settings again. */
    public void refresh() {
        searchBox.refresh();
        searchBox.applyTheme();
    }

    public void reset() {
        refresh();
        refreshLogo();
        // Undoes any hiding or fading of the search row.
        searchBoxContainer.setVisibility(VISIBLE);
        searchBoxContainer.setAlpha(1f);
    }

    /** Moves the row up to the top edge, as while quick links are edited. */
    public void collapse() {
        logo.setVisibility(GONE);
    }

    /** Landscape has no room for the logo above the row. */
    public void onOrientationChanged(boolean portrait) {
        // GONE hands the logo's height back to the row, while refreshLogo's INVISIBLE keeps it.
        logo.setVisibility(portrait ? VISIBLE : GONE);
    }
}
