/*
 * Builds a ResourceLoader from a context and registry; release frees the factory.
 */
package app.download.core.loader;

import android.content.Context;

/**
 * 用于给每个任务创建一个ResourceLoader
 */
public interface LoaderFactory<T, Y> {

    ResourceLoader<T, Y> build(Context context, LoaderRegistry registry);

    void release();
}
