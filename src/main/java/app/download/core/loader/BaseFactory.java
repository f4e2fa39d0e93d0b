/*
 * Factory base for DownloadInfo data whose release step does nothing.
 */
package app.download.core.loader;

import com.draverel.swan.request.DownloadInfo;

public abstract class BaseFactory<T> implements LoaderFactory<T, DownloadInfo> {
    @Override
    public void release() {
        //nothing to do
    }
}
