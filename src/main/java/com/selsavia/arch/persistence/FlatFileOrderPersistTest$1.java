/*
 * Orders OrderDataBean objects by the magnitude of their sequence, so a sequence and its negation
 * compare as equal.
 */
package com.selsavia.arch.persistence;

import java.util.Comparator;

	/** Compares OrderDataBeans by the absolute value of their sequence. */
	class FlatFileOrderPersistTest$1 implements Comparator {
	    private final FlatFileOrderPersistTest test;

	    FlatFileOrderPersistTest$1(FlatFileOrderPersistTest test) {
	        this.test = test;
	    }

	    public boolean equals(Object obj) {
	        return false;
	    }

	    public int hashCode() {
	        return super.hashCode();
	    }

	    public int compare(Object arg0, Object arg1) {
	        int seq0 = ((OrderDataBean)arg0).getSequence();
	        int seq1 = ((OrderDataBean)arg1).getSequence();
	        // For example, sequences -5 and 3 give 5 - 3 = 2, so -5 sorts after 3.
	        return Math.abs(seq0) - Math.abs(seq1);
	    }
	}
