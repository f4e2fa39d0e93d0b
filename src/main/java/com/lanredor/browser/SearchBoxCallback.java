package com.lanredor.browser;

import android.view.View;

/**
 * What the home page's search row asks of its host.
 */
public interface SearchBoxCallback {

    /** The engine icon was tapped: show the engine picker over it. */
    void showView(View anchor);

    /** The box was tapped: open the search page. */
    void openHome();

    /** The voice icon was tapped. */
    void notifyHost();
}
