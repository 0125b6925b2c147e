/*
 * Adds a range to a TreeRangeSet's internal map directly, without merging it with neighbouring
 * ranges.
 */
package com.google.common.collect;

public class RangeSetUtils {
    public static <C extends Comparable<C>> void putUnsafe(final TreeRangeSet<C> rangeSet, final Range<C> range) {
        rangeSet.rangesByLowerBound.put(range.lowerBound, range);
    }
}
