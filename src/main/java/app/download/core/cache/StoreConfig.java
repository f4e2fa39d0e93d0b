package app.download.core.cache;

/**
 * Settings handed to StoreProvider.createStore. The stores of this engine need none.
 */
public class StoreConfig {
}
