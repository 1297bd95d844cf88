package com.belbeza.lucid.mobile.core.lang;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps each key to a list of values; a key with no values reads as an empty list.
 */
public class MappedList<K, V> {

    private final Map<K, List<V>> map = new HashMap<K, List<V>>();

    public void add(K key, V value) {
        List<V> values = map.get(key);
        if (values == null) {
            values = new ArrayList<V>();
            map.put(key, values);
        }
        values.add(value);
    }

    public List<V> get(K key) {
        List<V> values = map.get(key);
        return (values != null) ? values : Collections.<V>emptyList();
    }

    /**
     * @return the number of keys that have values
     */
    public int size() {
        return map.size();
    }
}
