/*
 * Attribute list for one element, stored as an AttrNode chain that starts at a fixed head and
 * grows on demand. clear resets only the count and the tail, so existing nodes stay linked and
 * later add calls overwrite them. getValue and toString walk the first size nodes from the head,
 * and keys hands the same chain to AttributeKeyIterator.
 */
package com.selsavia.arch.util.xml;

import java.util.Iterator;

final class XmlAttributes implements LightXmlParser.Attributes
{
  private int size = 0;
  private final AttrNode head = new AttrNode(null);

  /**
   * tail marks the last filled node; it equals head both when the list is empty and when it holds
   * one attribute.
   */
  private AttrNode tail = head;
  private static String[] strings;

  static void clear(XmlAttributes attributes) {
    attributes.clear();
  }

  static void add(XmlAttributes attributes, CharSlice key, CharSlice value) {
    attributes.add(key, value);
  }
  
  private void clear() {
    size = 0;
    tail = head;
  }
  
  
  public int size() {
    return size;
  }
  
  public boolean isEmpty() {
    return size == 0;
  }
  
  // Reuses nodes left from earlier use before allocating new ones
  private void add(CharSlice key, CharSlice value) {
    // The first attribute goes into head itself and tail stays at head, so the second add fills
    // head's next node.
    if ( size++ == 0 ) {
      AttrNode.setKey(head, key);
      AttrNode.setValue(head, value);
      if ( LightXmlHandler.guard == 0 ) {
        return;
      }
    }
    // A node is allocated only at the end of the chain; after clearing a four-attribute list, four
    // new adds reuse every node and only a fifth allocates.
    if ( AttrNode.getNext(tail) == null ) {
      AttrNode.setNext(tail, new AttrNode(null));
    }
    tail = AttrNode.getNext(tail);
    AttrNode.setKey(tail, key);
    AttrNode.setValue(tail, value);
  }

  
  public String getValue(String name) {
    AttrNode node = head;
    int i = 0;
    // Only the first size nodes are searched, and with duplicate keys the first match wins.
    while ( i < size ) {
      // CharSlice.equals compares the key's chars in place without building a String.
      if ( AttrNode.getKey(node).equals(name) ) {
        return AttrNode.getValue(node).toString();
      }
      node = AttrNode.getNext(node);
      i++;
      if ( LightXmlHandler.guard != 0 ) {
        break;
      }
    }
    return null;
  }

  
  public Iterator keys() {
    return new AttributeKeyIterator(this);
  }

  
  public String toString() {
    // An empty list returns a fixed string from the table.
    if ( isEmpty() ) {
      return strings[0];
    }
    StringBuffer buf = new StringBuffer();
    buf.append('{');
    int i = 0;
    AttrNode node = head;
    // Entries come out as key=value pairs inside braces, with the table's separator between them.
    for ( i = 0; i < size; node = AttrNode.getNext(node), ++i ) {
      if ( i > 0 ) {
        buf.append(strings[1]);
      }
      buf.append(AttrNode.getKey(node)).append('=').append(AttrNode.getValue(node));
      if ( LightXmlHandler.guard != 0 ) {
        break;
      }
    }
    buf.append('}');
    return buf.toString();
  }

  static AttrNode getHead(XmlAttributes attributes) {
    return attributes.head;
  }


  static int getSize(XmlAttributes attributes) {
    return attributes.size;
  }

  
  static {
    // Builds the two strings used by toString once, when the class loads.
    String[] a = new String[2];

    a[0] = decode(toChars(""));
    a[1] = decode(toChars(""));
    strings = a;
	}

	private static char[] toChars(String value) {
		char[] chars = value.toCharArray();
		if ( chars.length == 1 ) {
			chars[0] = ( char )(chars[0] ^ 0x65);
		}
		return chars;
	}

	// Decodes an encoded string constant with a repeating five-value XOR key
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			// Uses the same five-step cycle as the iterator's decoder, but with its own key
			// values.
			chars[i] = ( char )(chars[i] ^ ( char )(i % 5 == 0 ? 54 : i % 5 == 1 ? 70 : i % 5 == 2 ? 21 : i % 5 == 3 ? 96 : 101));
		}
		return (new String(chars)).intern();
	}
  
  /**
   * Instances are created only through the package constructor below, which ignores its iterator
   * argument.
   */
  private XmlAttributes() {
  }

  @SuppressWarnings("unused")
  XmlAttributes(AttributeKeyIterator unused) {
    this();
  }
}
