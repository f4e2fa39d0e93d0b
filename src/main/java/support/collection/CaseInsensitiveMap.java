/*
 * Compares keys by their toString ignoring case, so keys that differ only in case land on one
 * entry. A null key throws NullPointerException.
 */
package support.collection;

import java.util.TreeMap;

/**
 * A map whose keys match whatever their case ("Rules" and "rules" are one key), by the keys' text.
 */
public class CaseInsensitiveMap<K, V> extends TreeMap<K, V> {

    public CaseInsensitiveMap() {
        super((a, b) -> a.toString().compareToIgnoreCase(b.toString()));
    }
}
