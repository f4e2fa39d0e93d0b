package app.download.core.loader;

import java.io.File;

/**
 * 每个任务都要实现的加载器：
 * 根据model创建数据Fetcher、获取资源Id以及缓存文件
 */
public interface ResourceLoader<T, Y> {

    /**
     * LoaderRegistry caches one loader per class pair, so the same instance serves many models.
     */
    DataFetcher<T> buildFetcher(T model);

    Y getResourceId(T model);

    /**
     * 根据资源Id、模型获取缓存该任务数据的文件。
     *
     * @param dataId 资源Id
     * @param model  模型实体
     */
    File getCacheFile(T model, Y dataId);

}
