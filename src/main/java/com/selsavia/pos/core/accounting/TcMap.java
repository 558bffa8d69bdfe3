/*
 * Keeps a running count per order key and reports how many distinct orders still have a nonzero
 * count. Each update call, whether from a raw order id, a parsed key or another TcMap, ends in
 * update0, which adds the value, creates an entry on first use and drops it once it sums to zero.
 * A one-entry cache of the last key and counter saves a TreeMap lookup when the same order is
 * updated several times in a row. OrderKeyRepresentation parses an id into a service value and an
 * order number, and its compareTo alone decides key identity in the TreeMap.
 */
package com.selsavia.pos.core.accounting;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

final class TcMap {
    private final TreeMap map = new TreeMap();
    private TcCount lastCount = null;
    private OrderKeyRepresentation lastKey = null;

    /**
     * Adds the value to the count of the given order id
     *
     * @param orderId full order id, ignored when null
     * @param value   amount added to the count
     */
    void update(String orderId, int value) {
        if (orderId == null) {
            return;
        }
        update0(new OrderKeyRepresentation(orderId), value);
    }

    /**
     * Merges every entry of mapExt into this map through update0, so counts that cancel out remove
     * the entry here.
     */
    void update(TcMap mapExt) {
        for (Iterator iter = mapExt.map.entrySet().iterator(); iter.hasNext();) {
            Map.Entry o = (Map.Entry) iter.next();
            update0((OrderKeyRepresentation) o.getKey(), ((TcCount) o.getValue()).count);
        }
    }

    void update(OrderKeyRepresentation orderId, int value) {
        if (orderId == null) {
            return;
        }
        update0(orderId, value);
    }

    /**
     * Example: update0(k, 3) on a missing key stores count 3 and getTc grows by one; a later
     * update0(k, -3) brings it to 0 and removes it. A zero value on a missing key stores nothing,
     * but a negative one stores a negative count that getTc still counts.
     */
    private void update0(OrderKeyRepresentation orderId, int value) {
        TcCount newCount;
        // try the cache first
        if (orderId.equals(lastKey)) {
            newCount = lastCount;
        } else {
            newCount = (TcCount) map.get(orderId);
        }
        if (newCount == null) {
            if (value == 0) {
                return;
            }
            lastCount = newCount = new TcCount(value);
            lastKey = orderId;
            map.put(orderId, newCount);
        } else {
            newCount.count += value;
            if (newCount.count == 0) {
                // remove that stuff
                map.remove(orderId);
                // The cache must be cleared here: otherwise a later hit would change a counter
                // that is no longer in the map and the change would be lost.
                lastCount = null;
                lastKey = null;
                return;
            }
        }
        // save it in cache
        lastCount = newCount;
        lastKey = orderId;
    }

    /**
     * Number of keys whose summed count is nonzero, since zero-sum entries are removed in update0.
     */
    int getTc() {
        return map.size();
    }

    private static final class TcCount {
        private int count = 0;

        private TcCount(int count) {
            this.count = count;
        }
    }

    /**
     * Order key made of a service value, the type bits OR-ed with the four digits at positions 3
     * to 6, plus the number after the first colon.
     */
    static final class OrderKeyRepresentation implements Comparable {
        private static final int TYPE_POS = 0;
        private static final int TYPE_HOT = 1 << 28;
        private static final int TYPE_FOE = 1 << 14;
        private static final int MASK_SERVICE_TYPE = 0xf0000000;
        private static final int MASK_SERVICE_NUMBER = 0x0fffffff;

        /**
         * Decoded once at class load: entries 2, 1 and 4 are the prefixes the constructor tests, 3
         * starts its error message and 0 is the toString fallback prefix.
         */
        private static String[] strings = new String[]{
                decodeString(encodeChars("")),
                decodeString(encodeChars("")),
                decodeString(encodeChars("")),
                decodeString(encodeChars("")),
                decodeString(encodeChars("")),
        };


        private final int service;
        private final long orderNumber;
        private final int hash;

        OrderKeyRepresentation(String fullOrderId) {
            // Prefixes are tested in the order 2, 1, 4; an id matching none throws a
            // RuntimeException holding the whole id.
            if (fullOrderId.startsWith(strings[2])) {
                service = TYPE_POS | Integer.parseInt(fullOrderId.substring(3, 7));
            } else if (fullOrderId.startsWith(strings[1])) {
                service = TYPE_HOT | Integer.parseInt(fullOrderId.substring(3, 7));
            } else if (fullOrderId.startsWith(strings[4])) {
                service = TYPE_FOE | Integer.parseInt(fullOrderId.substring(3, 7));
            } else {
                throw new RuntimeException(strings[3] + fullOrderId);
            }
            // parse last part
            int searchSlash = fullOrderId.indexOf(':');

            orderNumber = Long.parseLong(fullOrderId.substring(searchSlash + 1));
            hash = fullOrderId.hashCode();
        }

        public String toString() {
            StringBuffer result = new StringBuffer();
            // Any type other than the two matched here prints with the strings[0] prefix.
            result.append(((service & MASK_SERVICE_TYPE)) == TYPE_POS ? strings[2] : (((service & MASK_SERVICE_TYPE)) == TYPE_HOT ? strings[1] : strings[0]));
            result.append(service & MASK_SERVICE_NUMBER).append("").append(orderNumber);
            return result.toString();
        }

        public int hashCode() {
            return hash;
        }

        public boolean equals(Object obj) {
            if (obj instanceof OrderKeyRepresentation) {
                return compareTo(obj) == 0;
            }
            return false;
        }

        /**
         * Orders by service value first, then by order number; TreeMap relies on this ordering
         * alone, so hash plays no part there.
         */
        public int compareTo(Object o) {
            OrderKeyRepresentation other = (OrderKeyRepresentation) o;
            if (service != other.service) {
                return service - other.service;
            }
            if (orderNumber != other.orderNumber) {
                return (orderNumber > other.orderNumber) ? 1 : -1;
            }
            return 0;
        }

        /**
         * True when bit 28 of the service value is set.
         */
        public boolean isHot() {
            return ((service & TYPE_HOT) == TYPE_HOT);
        }

        /**
         * Changes the input only when it is one char long, XOR-ing it with 0x15.
         */
        static private char[] encodeChars(String clean){
            char[] chars = clean.toCharArray();
            if(chars.length == 1){
                chars[0] ^= 0x15;
            }

            return chars;
        }

        /**
         * XORs each char in place with a key that repeats every five positions, then returns the
         * interned String.
         */
        static private String decodeString(char[] chars){
            for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
                chars[i] = (char) (chars[i] ^ (((i%5)==0)?' ':((i%5)==1)?']':((i%5)==2)?'X':((i%5)==3)?'#':0x15));
            }

            return (new String(chars)).intern();
        }

    }
}
