/*
 * Orders AbstractPosThread objects by ascending stop priority; outside this class it can only be
 * built through the constructor taking a ThreadComparatorAccess.
 */
package com.selsavia.arch.util.thread;

import java.util.Comparator;

class ThreadComparator implements Comparator {

	private ThreadComparator() {
	}

	public int compare(Object o1, Object o2) {
		return ((AbstractPosThread) o1).getStopPriority() - ((AbstractPosThread) o2).getStopPriority();
	}

	ThreadComparator(ThreadComparatorAccess access) {
		this();
	}

}
