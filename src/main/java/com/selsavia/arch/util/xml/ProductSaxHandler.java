/*
 * Captures the markup of one kind of element from a SAX stream and hands it to a method on a
 * wrapped object. Recording starts at a start tag whose qName equals strings[0]. From then on,
 * start tags with their attributes, text and end tags are appended to buffer. At the first end tag
 * with that name, recording stops, the text is passed by reflection to a public method named
 * strings[2], and buffer is cleared. Every event is also forwarded to the superclass.
 */
package com.selsavia.arch.util.xml;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ProductSaxHandler
        extends EnhancedSAXHandler {

  /**
   * The logger's class name is resolved at class load time through loadClass, so a name that
   * cannot be resolved fails initialization of this class.
   */
  private static final Log LOG = LogFactory.getLog(loadClass(decode(prepare(""))));
  private StringBuffer buffer = new StringBuffer();
  private boolean recording = false;

  public ProductSaxHandler(Object targetObject,
                    String methodName,
                    Class parameterClass) {
    super(targetObject, methodName, parameterClass);
  }

  public void startElement(String namespaceURI,
                           String localName,
                           String qName,
                           Attributes attributes) throws SAXException {

    // Either test admits the tag, so once recording is on, every nested start tag is captured too.
    if (strings[0].equals(qName) || recording) {
      if (!recording) {
        recording = true;
      }
      buffer.append("").append(qName);
      for (int i = 0; i < attributes.getLength(); i++) {
        buffer.append(" ").append(attributes.getQName(i)).append(
                strings[1]).append(attributes.getValue(i)).append(
                "");
      }
      buffer.append("");
    }
    super.startElement(namespaceURI, localName, qName, attributes);
  }

  public void endElement(String namespaceURI,
                         String localName,
                         String qName) throws SAXException {

    if (recording) {
      buffer.append(strings[3]).append(qName).append("");
      if (strings[0]
          .equals(qName)) {
        recording = false;
        //Find correct method
        for (int i = 0; i < this.wrapper.getClazz().getMethods().length; i++) {
          if (strings[2].equals(this.wrapper.getClazz().getMethods()[i].getName())) {
            try {
              this.wrapper.getClazz().getMethods()[i]
                      .
                      invoke(this.wrapper.getObject(),
                             buffer.toString());
              break;
            }
            catch (Exception e) {
              // on failure keep looking for another method with the same name
              LOG.error(e.toString());
              buffer = new StringBuffer();
            }
          }
        }
        // Cleared whether or not any invocation succeeded, so the next captured element starts
        // empty.
        buffer = new StringBuffer();
      }
    }
    super.endElement(namespaceURI, localName, qName);
  }

  public void characters(char[] chars,
                         int start,
                         int end) throws SAXException {

    if (recording) {
      // The third argument is used as a character count by this String constructor.
      buffer.append(new String(chars, start, end));
    }
    super.characters(chars, start, end);
  }

  /**
   * Wraps the checked exception in an unchecked error so static field initializers can call it.
   */
  static Class loadClass(String s) {
    try {
      return Class.forName(s);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  private static String[] strings = {
    decode(prepare("")),
    decode(prepare("")),
    decode(prepare("")),
    decode(prepare("")),
    };

  private static char[] prepare(String a) {

    char[] c = a.toCharArray();
    if (c.length == 1) {
      c[0] = (char)(c[0] ^ 0x1a);
    }
    return c;
  }

  private static String decode(char[] a) {

    char[] c = a;
    int l = c.length;
    for (int i = 0; i < l; i++) {
      // The XOR key cycles every five positions; for example, index 7 takes the case 2 key.
      switch (i % 5) {
        case 0:
          c[i] = (char)(c[i] ^ 112);
          break;
        case 1:
          c[i] = (char)(c[i] ^ 79);
          break;
        case 2:
          c[i] = (char)(c[i] ^ 27);
          break;
        case 3:
          c[i] = (char)(c[i] ^ 106);
          break;
        default:
          c[i] = (char)(c[i] ^ 26);
      }
    }
    return new String(c).intern();
  }
}
