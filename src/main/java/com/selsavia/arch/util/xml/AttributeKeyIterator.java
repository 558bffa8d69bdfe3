/*
 * Walks an XmlAttributes node chain from its head and yields each key as a String. hasNext stops
 * when the owner's size is zero or the chain ends. Removal is unsupported, and both failure paths
 * throw a RuntimeException carrying a message from a table built when the class loads.
 */
package com.selsavia.arch.util.xml;

import java.util.Iterator;

class AttributeKeyIterator implements Iterator
{
  private AttrNode current;
  private static String[] strings;

  
  private final XmlAttributes attributes;

  AttributeKeyIterator(XmlAttributes attributes) {
    this.attributes = attributes;
    // The head is captured once at construction; after that, only the owner's size is read again.
    current = XmlAttributes.getHead(this.attributes);
  }
  
  public void remove() {
    throw new RuntimeException(strings[0]);
  }

  public boolean hasNext() {
    return XmlAttributes.getSize(attributes) > 0 && current != null;
  }
  
  public Object next() {
    // Calling next past the end throws a plain RuntimeException, not NoSuchElementException.
    if ( !hasNext() ) {
      throw new RuntimeException(strings[1]);
    }
    AttrNode node = this.current;
    // The cursor advances before the key is converted, so it already points past the node being
    // returned.
    this.current = AttrNode.getNext(this.current);
    return AttrNode.getKey(node).toString();
  }
  

  static {
    // Builds the two exception messages once, when the class loads.
    String[] a = new String[2];

    a[0] = decode(toChars(""));
    a[1] = decode(toChars(""));
    strings = a;
	}

	private static char[] toChars(String value) {
		char[] chars = value.toCharArray();
		// A one-character input gets an extra XOR with 0x65 before the keyed pass.
		if ( chars.length == 1 ) {
			chars[0] = ( char )(chars[0] ^ 0x65);
		}
		return chars;
	}

	// Decodes an encoded string constant with a repeating five-value XOR key
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			// The key cycles with the index; for example, index 7 gives 7 % 5 == 2 and so XORs
			// with 33.
			chars[i] = ( char )(chars[i] ^ ( char )(i % 5 == 0 ? 23 : i % 5 == 1 ? 6 : i % 5 == 2 ? 33 : i % 5 == 3 ? 45 : 101));
		}
		return (new String(chars)).intern();
	}
}
