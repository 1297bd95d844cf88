package com.belbeza.lucid.mobile.core.utils;

import java.util.BitSet;
import java.util.HashSet;
import java.util.Set;

/**
 * Helpers for BitSets of item ids.
 */
public class BitSetUtils {

    public static int count(BitSet bitSet) {
        return bitSet.cardinality();
    }

    public static boolean isNotEmpty(BitSet bitSet) {
        return !bitSet.isEmpty();
    }

    /**
     * @return the ids set in the BitSet
     */
    public static Set<Integer> set(BitSet bitSet) {
        Set<Integer> set = new HashSet<Integer>();
        for (int id = bitSet.nextSetBit(0); id >= 0; id = bitSet.nextSetBit(id + 1)) {
            set.add(id);
        }
        return set;
    }
}
