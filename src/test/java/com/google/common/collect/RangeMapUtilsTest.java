/*
 * Checks the RangeMapUtils helpers against Guava's own TreeRangeMap.put. The list-to-map builder
 * must give the same ranges as putting each element in order, for separate, overlapping, closed
 * and unbounded ranges. The unsafe put helpers must produce a map that answers point lookups as
 * expected.
 */
package com.google.common.collect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

class RangeMapUtilsTest {

    /**
     * Element whose half-open bounds [from, to) and value are read by the range and value
     * functions given to the builder.
     */
    record Bean(int from, int to, String value) {
    }

    /**
     * Maps each Bean to closedOpen(from, to), so Bean(0, 10, "a") covers 0 through 9 and 10
     * already belongs to the next Bean.
     */
    private static TreeRangeMap<Integer, String> toRangeMap(Bean... beans) {
        return RangeMapUtils.toRangeMap(List.of(beans), bean -> Range.closedOpen(bean.from, bean.to), Bean::value);
    }

    @Test
    void toRangeMapOfSeparateRanges() {
        TreeRangeMap<Integer, String> map = toRangeMap(new Bean(0, 10, "a"), new Bean(10, 20, "b"));
        assertEquals("a", map.get(9));
        assertEquals("b", map.get(10));
        // 20 is the excluded upper end of the second range, so it has no value.
        assertNull(map.get(20));
    }

    @Test
    void toRangeMapOfOverlappingRangesGivesWhatPutGives() {
        // In the first case b over [5,20) cuts a down to [0,5); in the second, b over [0,5) leaves
        // a only on [5,10). The expected map is built by put in list order, so on overlap the
        // later element wins.
        for (Bean[] beans : new Bean[][] {
                {new Bean(0, 10, "a"), new Bean(5, 20, "b")},
                {new Bean(0, 10, "a"), new Bean(0, 5, "b")}}) {
            TreeRangeMap<Integer, String> expected = TreeRangeMap.create();
            for (Bean bean : beans) {
                expected.put(Range.closedOpen(bean.from, bean.to), bean.value);
            }
            assertEquals(expected.asMapOfRanges(), toRangeMap(beans).asMapOfRanges());
        }
    }

    @Test
    void toRangeMapOfClosedAndUnboundedRangesGivesWhatPutGives() {
        // Closed 0..5 and 5..10 share the point 5, and the outer ranges have no bound, so the
        // builder must match put on shared endpoints and open ends too.
        List<Range<Integer>> ranges = List.of(Range.lessThan(0), Range.closed(0, 5), Range.closed(5, 10), Range.greaterThan(10));
        TreeRangeMap<Integer, String> expected = TreeRangeMap.create();
        ranges.forEach(range -> expected.put(range, range.toString()));
        assertEquals(expected.asMapOfRanges(), RangeMapUtils.toRangeMap(ranges, range -> range, Range::toString).asMapOfRanges());
    }

    @Test
    void putUnsafe() {
        TreeRangeMap<Integer, String> map = TreeRangeMap.create();
        // The bounds are passed directly, and the lookups below expect the same result as putting
        // closedOpen(0, 10).
        RangeMapUtils.putUnsafeClosedOpen(map, 0, 10, "a");
        RangeMapUtils.putUnsafe(map, Range.closedOpen(10, 20), "b");
        TreeRangeMap<Integer, String> copy = TreeRangeMap.create();
        // Copies every entry of map into the empty copy; the assertions read only the copy.
        RangeMapUtils.putAllUnsafe(copy, map);
        assertEquals("a", copy.get(0));
        assertEquals("b", copy.get(19));
        assertNull(copy.get(20));
    }
}
