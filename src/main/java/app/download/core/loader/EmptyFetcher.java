/*
 * A fetcher that does nothing: no data id, loadData returns 0 without work, and cancel is ignored.
 */
package app.download.core.loader;

public class EmptyFetcher<T> implements DataFetcher<T> {

    @Override
    public String getDataId() {
        return null;
    }

    @Override
    public int loadData(T model, boolean refresh) throws Exception {
        return 0;
    }

    @Override
    public void cancel() {

    }
}
