package app.download.core.cache;

/**
 * 数据中提取所需的key
 */
public interface KeyExtractor<K, E> {
    /**
     * Gets the key of the entity.
     */
    K extractKey(E entity);
}
