/*
 * Finds an engine's icon by building a drawable name from the engine name and looking it up at run
 * time; an unknown name gives id 0, which is passed to the view as is.
 */
package com.lanredor.browser.search;

import android.content.Context;
import android.widget.ImageView;

/**
 * Shows a search engine's icon, the drawable ic_browser_engine_NAME.
 */
public class ImageLoader {

    public static void load(Context context, ImageView view, String engineName) {
        int id = context.getResources().getIdentifier("ic_browser_engine_" + engineName, "drawable",
                context.getPackageName());
        view.setImageResource(id);
    }
}
