/*
 * Growable char buffer meant for reuse: reset only zeroes the length, so the backing array and its
 * capacity persist. CharSlice reads the raw array and length directly, so a slice shares storage
 * with the builder until the builder regrows.
 */
package com.selsavia.arch.util.xml;

final class CharBuilder {
	private char[] cs;
	private int len;
	private int capacity;

	private CharBuilder(int initialCapacity) {
		cs = new char[initialCapacity];
		capacity = initialCapacity;
	}
  
  static void reset(CharBuilder builder) {
    builder.reset();
  }

  private void reset() {
    len = 0;
  }


  static void append(CharBuilder builder, char c) {
    builder.append(c);
  }

  // Doubles the capacity when the array is full
  private void append(char c) {
    try {
    	cs[len] = c;
    } catch ( ArrayIndexOutOfBoundsException e ) {
    	// Growth is triggered by the failed store itself; with capacity 4 and len 4, the array
    	// doubles to 8, the four chars are copied and the store is retried.
    	capacity *= 2;
      char[] nc = new char[capacity];
      System.arraycopy(cs, 0, nc, 0, cs.length);
      cs = nc;
      cs[len] = c;
    }
  	len++;
  }

  static int length(CharBuilder builder) {
    return builder.len;
  }

  /**
   * Returns the live backing array, not a copy; only the first length chars hold current data.
   */
  static char[] chars(CharBuilder builder) {
    return builder.cs;
  }


  public String toString() {
    return new String(cs, 0, len);
  }

  @SuppressWarnings("unused")
  CharBuilder(int initialCapacity, AttributeKeyIterator unused) {
    this(initialCapacity);
  }
}
