/*
 * Feeds TcMap sales per order key and checks how many orders it counts.
 */
package com.selsavia.pos.core.accounting;

import junit.framework.TestCase;

/** The transaction count counts the orders whose sales do not cancel out. */
public class TcMapTest extends TestCase {

    public void testOrderCountedUntilItsSalesCancelOut() {
        TcMap tc = new TcMap();
        tc.update("POS0001:17", 1);
        tc.update("POS0001:18", 1);
        // A null key leaves the count at two.
        tc.update((String) null, 1);
        assertEquals(2, tc.getTc());
        tc.update("POS0001:17", -1);
        assertEquals(1, tc.getTc());
        TcMap other = new TcMap();
        other.update("POS0002:18", 1);
        other.update("POS0001:18", -1);
        // After the merge, POS0001:18 nets to zero and POS0002:18 adds one, so the count stays 1.
        tc.update(other);
        assertEquals(1, tc.getTc());
    }
}
