/*
 * Hook the app implements to set the engine's options and then finish setting up the built engine.
 */
package app.download.core.config;

import android.content.Context;

import app.download.core.DownloadManager;
import app.download.core.ManagerBuilder;

/**
 * The app's part of the engine's start: DownloadManager.init hands it the builder before the
 * engine is built, then the built engine.
 */
public interface DownloadModule {

    void applyOptions(Context context, ManagerBuilder builder);

    /**
     * getInstance does not yet return this manager while this runs, so use the argument.
     */
    void setupManager(Context context, DownloadManager manager);
}
