/*
 * Single-method contract for models whose state can be written onto another object of type T,
 * which keeps its own identity.
 */
package app.download.core.cache;

/**
 * A stored model that can copy its fields onto another instance.
 */
public interface CacheModel<T> {
    void copyTo(T target);
}
