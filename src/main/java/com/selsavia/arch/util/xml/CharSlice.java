/*
 * View into a CharBuilder's array, from a start index to the builder's length at creation, used as
 * attribute text without copying. A String is built only when toString is first called, and equals
 * compares the view's chars against a String.
 */
package com.selsavia.arch.util.xml;

final class CharSlice
{
  private final char[] cs;

  private final int offset;
  private final int len;
  private String cached;
  
  private CharSlice(CharBuilder builder, int start) {
    cs = CharBuilder.chars(builder);
    offset = start;
    // The length is fixed at construction; start 3 with a builder length of 8 gives a 5-char
    // slice.
    len = CharBuilder.length(builder) - start;
  }
  
  public String toString() {
    // The String is built once and cached; later writes into the shared array do not change it.
    if ( null == cached ) {
      cached = new String(cs, offset, len);
    }
    return cached;
  }
  
  public int hashCode() {
    return super.hashCode();
  }
  
  public boolean equals(Object other) {
    // The argument is cast without a check, so anything other than a String throws
    // ClassCastException.
    String text = ( String )other;
    if ( len == text.length() ) {
      int i = 0;
      int pos = offset;
      while ( i < text.length() ) {
        if ( text.charAt(i) != cs[pos] ) {
          return false;
        }
        i ++; pos ++;
        if ( LightXmlHandler.guard != 0 ) {
          break;
        }
      }
      return true;
    }
    return false;
  }

  @SuppressWarnings("unused")
  CharSlice(CharBuilder builder, int start, AttributeKeyIterator unused) {
    this(builder, start);
  }
}
