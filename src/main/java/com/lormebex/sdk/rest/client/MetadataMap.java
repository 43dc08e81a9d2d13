/*
 * Keeps each key's values as a list inside a TreeMap, so one key maps to many values.
 */
package com.lormebex.sdk.rest.client;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * A MultivaluedMap for headers, whose names match whatever their case, as HTTP's do.
 */
public class MetadataMap<K, V> extends TreeMap<K, List<V>> implements MultivaluedMap<K, V> {

    public MetadataMap() {
        // Keys are compared by toString, so a null key throws. On a match, TreeMap keeps the first
        // spelling put: after "Content-Type", a put of "content-type" replaces the values but not
        // the key.
        super((a, b) -> a.toString().compareToIgnoreCase(b.toString()));
    }

    /**
     * Any earlier values for the key are dropped for a one-element list.
     */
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

    /**
     * The value is skipped when equals finds it already in the key's list.
     */
    public void addNoDuplicateValue(K key, V value) {
        List<V> values = get(key);
        if (values == null || !values.contains(value)) {
            add(key, value);
        }
    }

    /**
     * Returns null both when the key is absent and when its list is empty.
     */
    public V getFirst(K key) {
        List<V> values = get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }
}
