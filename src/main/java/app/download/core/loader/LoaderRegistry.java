/*
 * Maps a pair of model class and data class to a ResourceLoader, building loaders lazily from
 * registered LoaderFactory objects. Factories sit in a two-level map keyed by model class, then
 * data class, and built loaders sit in a cache of the same shape. buildLoader checks the cache,
 * then looks for a factory, first by exact model class and then by any registered supertype. It
 * caches the built loader, or a sentinel when no factory applies. Registering or unregistering any
 * factory empties the whole loader cache. The public methods synchronize on the registry.
 */
package app.download.core.loader;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 注册表：管理所有的加载任务
 * 创建、缓存ResourceLoader，将Model和资源交由Loader并绑定。
 */
public class LoaderRegistry {
    private final Context context;

    /**
     * Sentinel cached for a pair with no factory, so repeated misses skip the factory search;
     * buildLoader turns it back into null, so its methods are never meant to run.
     */
    private static final ResourceLoader NULL_LOADER = new ResourceLoader() {
        @Override
        public DataFetcher buildFetcher(Object model) {
            throw new NoSuchMethodError("This should never be called!");
        }

        @Override
        public Object getResourceId(Object model) {
            throw new NoSuchMethodError("This should never be called!");
        }

        @Override
        public File getCacheFile(Object model, Object dataId) {
            throw new NoSuchMethodError("This should never be called!");
        }

        @Override
        public String toString() {
            return "NULL_RESOURCE_LOADER";
        }
    };

    /**
     * Outer key is the model class and inner key the data class; only the model side is matched by
     * supertype.
     */
    private final Map<Class, Map<Class, LoaderFactory>> factories = new HashMap();
    private final Map<Class, Map<Class, ResourceLoader>> loaders = new HashMap();


    public LoaderRegistry(Context context) {
        this.context = context.getApplicationContext();
    }

    private <T, Y> void cacheLoader(Class<T> modelClass, Class<Y> dataClass, ResourceLoader<T, Y> loader) {
        Map resourceToLoaders = this.loaders.get(modelClass);
        if (resourceToLoaders == null) {
            resourceToLoaders = new HashMap();
            this.loaders.put(modelClass, resourceToLoaders);
        }

        resourceToLoaders.put(dataClass, loader);
    }

    private <T, Y> void cacheNullLoader(Class<T> modelClass, Class<Y> dataClass) {
        this.cacheLoader(modelClass, dataClass, NULL_LOADER);
    }

    /**
     * Returns null when nothing is cached for the pair; a known miss is stored as NULL_LOADER
     * instead.
     */
    private <T, Y> ResourceLoader<T, Y> getCachedLoader(Class<T> modelClass, Class<Y> dataClass) {
        Map resourceToLoaders = this.loaders.get(modelClass);
        return resourceToLoaders != null ? (ResourceLoader) resourceToLoaders.get(dataClass) : null;
    }

    private <T, Y> LoaderFactory<T, Y> findFactory(Class<T> modelClass, Class<Y> dataClass) {
        Map resourceToFactories = this.factories.get(modelClass);
        LoaderFactory result = null;
        if (resourceToFactories != null) {
            result = (LoaderFactory) resourceToFactories.get(dataClass);
        }
        // The exact lookup missed, so scan the registered model classes for one that modelClass
        // extends or implements. The data class must still match exactly, and HashMap order
        // decides which match wins when several supertypes have a factory for it.
        if (result == null) {
            Iterator iterator = this.factories.keySet().iterator();

            while (iterator.hasNext()) {
                Class cachedModelClass = (Class) iterator.next();
                if (cachedModelClass.isAssignableFrom(modelClass)) {
                    Map cachedResourceToFactories = this.factories.get(cachedModelClass);
                    if (cachedResourceToFactories != null) {
                        result = (LoaderFactory) cachedResourceToFactories.get(dataClass);
                        if (result != null) {
                            break;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns null when no factory applies. A loader is built once per pair and reused until the
     * next register or unregister clears the cache.
     */
    public synchronized <T, Y> ResourceLoader<T, Y> buildLoader(Class<T> modelClass, Class<Y> dataClass) {
        Object result = this.getCachedLoader(modelClass, dataClass);
        if (result != null) {
            if (NULL_LOADER.equals(result)) {
                result = null;
            }
        } else {
            LoaderFactory factory = this.findFactory(modelClass, dataClass);
            if (factory != null) {
                result = factory.build(this.context, this);
                this.cacheLoader(modelClass, dataClass, (ResourceLoader) result);
            } else {
                this.cacheNullLoader(modelClass, dataClass);
            }
        }

        return (ResourceLoader) result;
    }

    public synchronized <T, Y> LoaderFactory<T, Y> registerFactory(Class<T> modelClass, Class<Y> dataClass, LoaderFactory<T, Y> factory) {
        // Cached loaders may come from the factory being replaced, or a pair may now resolve to a
        // closer match, so the whole cache is dropped.
        this.loaders.clear();
        Map maps = this.factories.get(modelClass);
        if (maps == null) {
            maps = new HashMap();
            this.factories.put(modelClass, maps);
        }

        LoaderFactory replaced = (LoaderFactory) maps.put(dataClass, factory);
        // A replaced factory is returned only if it is no longer registered under any pair, so the
        // caller can release it. Example: one factory held at (A, X) and (A, Y); replacing (A, X)
        // returns null because (A, Y) still holds it.
        if (replaced != null) {
            Iterator iterator = this.factories.values().iterator();

            while (iterator.hasNext()) {
                Map currentFactories = (Map) iterator.next();
                if (currentFactories.containsValue(replaced)) {
                    replaced = null;
                    break;
                }
            }
        }

        return replaced;
    }

    /**
     * Checks the exact pair only; unlike buildLoader, it does not consider supertypes of
     * modelClass.
     */
    public synchronized <T, Y> boolean hasFactory(Class<T> modelClass, Class<Y> dataClass) {
        Map factories = this.factories.get(modelClass);
        return factories != null && factories.containsKey(dataClass);
    }

    public synchronized <T, Y> LoaderFactory<T, Y> unregisterFactory(Class<T> modelClass, Class<Y> dataClass) {
        // Unlike registerFactory, returns the removed factory even when another pair still holds
        // it.
        this.loaders.clear();
        Map groupFactory = this.factories.get(modelClass);
        return groupFactory != null ? (LoaderFactory) groupFactory.remove(dataClass) : null;
    }
}
