/*
 * Loads data for a model, can be cancelled, and names its data.
 */
package app.download.core.loader;

/**
 * 数据Fetcher：加载模型数据，可取消
 */
public interface DataFetcher<T> {
    String getDataId();

    int loadData(T model, boolean refresh) throws Exception;

    void cancel();
}
