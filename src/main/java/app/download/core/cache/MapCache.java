/*
 * Wraps a ModelStore with an in-memory HashMap keyed through the KeyExtractor. Reads come from
 * memory. Writes and deletes go to the delegate first and then to the map, so if the delegate
 * throws, the map is left unchanged. get, containsKey and getAll see only what load, save or
 * saveAll put in the map.
 */
package app.download.core.cache;

import com.draverel.swan.util.CollectionUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 根据key从Map中取
 * @param <K> key
 * @param <E> entity
 */
public class MapCache<K, E> implements ModelStore<K, E> {
    /**
     * One entry per key: saving a second entity with the same key replaces the first in memory.
     */
    final Map<K, E> entries = new HashMap<>();
    final ModelStore<K, E> delegate;
    final KeyExtractor<K, E> keyExtractor;

    public MapCache(ModelStore<K, E> delegate, KeyExtractor<K, E> keyExtractor) {
        this.delegate = delegate;
        this.keyExtractor = keyExtractor;
    }

    /**
     * Deletes an entity from the cache and the underlying store.
     */
    @Override
    public void delete(E entity) {
        delegate.delete(entity);
        K key = keyExtractor.extractKey(entity);
        entries.remove(key);
    }

    @Override
    public void saveAll(List<E> es) {
        delegate.saveAll(es);
        if (!CollectionUtils.isEmpty(es)) {
            for (E entity : es) {
                K key = keyExtractor.extractKey(entity);
                entries.put(key, entity);
            }
        }
    }

    /**
     * 保存新数据
     */
    @Override
    public void save(E t) {
        delegate.save(t);
        K key = keyExtractor.extractKey(t);
        entries.put(key, t);
    }

    /**
     * 读取底层存储中所有数据到内存中，供统一管理和访问
     */
    @Override
    public void load() throws Exception {
        // Entries already in memory are not cleared; loaded entities overwrite those with the same
        // key.
        delegate.load();
        Collection<E> es = delegate.getAll();
        if (!CollectionUtils.isEmpty(es)) {
            for (E e : es) {
                entries.put(keyExtractor.extractKey(e), e);
            }
        }
    }

    @Override
    public Collection<E> getAll() {
        // Live view of the map's values: later saves and deletes show through it, and removing
        // from it removes map entries.
        return entries.values();
    }

    @Override
    public void deleteAll(List<E> es) {
        delegate.deleteAll(es);

        if (!CollectionUtils.isEmpty(es)) {
            for (E entity : es) {
                K key = keyExtractor.extractKey(entity);
                entries.remove(key);
            }
        }
    }

    public boolean containsKey(K key) {
        return entries.containsKey(key);
    }

    @Override
    public E get(K key) {
        return entries.get(key);
    }


}
