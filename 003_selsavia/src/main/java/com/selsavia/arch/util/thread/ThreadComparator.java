package com.selsavia.arch.util.thread;

import java.util.Comparator;

class ThreadComparator implements Comparator {

	private ThreadComparator() {
	}

	public int compare(Object o1, Object o2) {
		return ((AbstractPosThread) o1)._0_3() - ((AbstractPosThread) o2)._0_3();
	}

	ThreadComparator(ThreadComparatorAccess access) {
		this();
	}

}
