/*
 * Empty type whose only shown use is as the argument to ThreadComparator's non-private
 * constructor.
 */
package com.selsavia.arch.util.thread;

class ThreadComparatorAccess {
}
