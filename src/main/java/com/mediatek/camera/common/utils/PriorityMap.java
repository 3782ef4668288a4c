package com.mediatek.camera.common.utils;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A map kept in priority order, ascending or descending, that may change while it is iterated.
 */
public class PriorityMap<K, V> extends ConcurrentSkipListMap<K, V> {
    private static final AtomicInteger sSequence = new AtomicInteger();

    public PriorityMap(boolean ascending) {
        // A null comparator keeps the keys' natural order.
        super(ascending ? null : Collections.reverseOrder());
    }

    /**
     * A key that sorts by priority (0..2047) and then by registration, unique for each call.
     */
    public static Integer getPriorityKey(int priority, Object value) {
        // The priority sits in the top bits and a 20-bit counter below it. Priority 3 with counter
        // 5 gives 3 * 1048576 + 5 = 3145733. 2047 is the highest priority that stays positive.
        return (priority << 20) + (sSequence.getAndIncrement() & 0xFFFFF);
    }

    public K findKey(V value) {
        for (Map.Entry<K, V> entry : entrySet()) {
            // Matches by identity, not by equals; the first match in map order wins.
            if (entry.getValue() == value) {
                return entry.getKey();
            }
        }
        return null;
    }
}
