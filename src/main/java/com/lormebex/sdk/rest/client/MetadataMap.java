package com.lormebex.sdk.rest.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A MultivaluedMap kept in insertion order.
 */
public class MetadataMap<K, V> extends LinkedHashMap<K, List<V>> implements MultivaluedMap<K, V> {

    public void putSingle(K key, V value) {
        List<V> values = new ArrayList<V>();
        values.add(value);
        put(key, values);
    }

    public void add(K key, V value) {
        List<V> values = get(key);
        if (values == null) {
            values = new ArrayList<V>();
            put(key, values);
        }
        values.add(value);
    }

    public void addNoDuplicateValue(K key, V value) {
        List<V> values = get(key);
        if (values == null || !values.contains(value)) {
            add(key, value);
        }
    }

    public V getFirst(K key) {
        List<V> values = get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }
}
