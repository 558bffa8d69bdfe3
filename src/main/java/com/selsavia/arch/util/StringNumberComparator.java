package com.selsavia.arch.util;

import java.util.Comparator;

/**
 * Compares two numbers represented as Strings for purposes of putting a sortable Collection (e.g., SortedSet) in order.
 */

public class StringNumberComparator implements Comparator {

    public int compare(Object o1, Object o2) {
        String s1 =  (String)o1;
        String s2 =  (String)o2;

        return Integer.parseInt(s1) - Integer.parseInt(s2);

    }
}
