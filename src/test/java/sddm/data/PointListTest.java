/*
 * Checks that a PointList's cached statistics follow setPoint and removePoint, and that an empty
 * list converts to an empty set.
 */
package sddm.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The statistics a point list caches, and its conversion to a set. */
class PointListTest {
    @Test
    void statisticsFollowSetAndRemovedPoints() {
        PointList l = new PointList(new float[][] { { 1, 2, 3 }, { 5, 6, 7 } });
        assertEquals(5f, l.getXMax());
        // Replacing (5, 6, 7) with (3, 6, 7) lowers the maximum x from 5 to 3, so the cached
        // maximum must also be able to fall.
        l.setPoint(1, 3, 6, 7);
        assertEquals(3f, l.getXMax());
        // Only (1, 2, 3) remains, so the average x is 1.
        l.removePoint(1);
        assertEquals(1f, l.getXAvg());
    }

    @Test
    void emptyListBecomesEmptySet() {
        assertTrue(new PointList().toSet().isEmpty());
    }
}
