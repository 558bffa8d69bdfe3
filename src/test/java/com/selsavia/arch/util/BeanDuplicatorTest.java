/*
 * Checks that BeanDuplicator.duplicateBean gives a bean's Map property a new map that is equal to
 * the original and still holds a key whose value is null.
 */
package com.selsavia.arch.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class BeanDuplicatorTest {

    /**
     * A bean with a single Map property, reached through its getter and setter as the duplicator
     * expects.
     */
    public static class Holder {
        private Map map;
        public Map getMap() { return map; }
        public void setMap(Map map) { this.map = map; }
    }

    @Test
    public void mapPropertyKeepsKeysAndNullValues() throws Exception {
        Holder h = new Holder();
        Map m = new HashMap();
        m.put("k", "v");
        m.put("n", null);
        h.setMap(m);
        Holder copy = (Holder) new BeanDuplicator().duplicateBean(h);
        // A different map instance that is equal to the original.
        assertNotSame(m, copy.getMap());
        assertEquals(m, copy.getMap());
        assertTrue(copy.getMap().containsKey("n"));
    }
}
