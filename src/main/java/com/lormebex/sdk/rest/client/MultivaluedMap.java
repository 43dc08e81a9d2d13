package com.lormebex.sdk.rest.client;

import java.util.List;
import java.util.Map;

/**
 * Represents the map to store key-value headers pairs.
 * 
 */
public interface MultivaluedMap<K, V> extends Map<K, List<V>> {
    /**
     * Each key maps to a list of values, so a header may repeat.
     */
    void putSingle(K key, V value);

    void add(K key, V value);

    void addNoDuplicateValue(K key, V value);

    V getFirst(K key);
}
