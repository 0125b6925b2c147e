/*
 * Checks that RangeSetUtils.putUnsafe adds a closed range: 3 lies inside 1..5 and 6 lies past its
 * upper end.
 */
package com.google.common.collect;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RangeSetUtilsTest {

    @Test
    void putUnsafe() {
        TreeRangeSet<Integer> set = TreeRangeSet.create();
        RangeSetUtils.putUnsafe(set, Range.closed(1, 5));
        assertTrue(set.contains(3));
        assertFalse(set.contains(6));
    }
}
