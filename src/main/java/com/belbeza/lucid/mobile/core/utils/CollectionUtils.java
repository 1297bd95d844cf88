/*
 * Offers null-tolerant emptiness checks and typed factories for new hash maps, hash sets and array
 * lists.
 */
package com.belbeza.lucid.mobile.core.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helpers for collections.
 */
public class CollectionUtils {

    /**
     * A null collection counts as empty, so callers need no separate null check.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    /**
     * Type arguments are inferred from the target, as in Map<Integer, String> m = newHashMap().
     */
    public static <K, V> Map<K, V> newHashMap() {
        return new HashMap<K, V>();
    }

    public static <T> Set<T> newHashSet() {
        return new HashSet<T>();
    }

    public static <T> List<T> newArrayList() {
        return new ArrayList<T>();
    }
}
