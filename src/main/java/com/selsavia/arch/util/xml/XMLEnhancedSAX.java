/*
 * Parses an XML file with SAX so that a handler fills the given object, starting at the given
 * path, using the given list class. Constructors reject files that do not exist. populateObject
 * picks the handler, then checks the file's first two bytes for the gzip signature and parses
 * either through a GZIPInputStream or straight from the file. Every parser comes from a single
 * factory shared by all instances.
 */
package com.selsavia.arch.util.xml;

import com.selsavia.arch.exception.recoverable.XMLException;

import java.io.File;
import java.io.FileInputStream;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class XMLEnhancedSAX {

  private File file;
  /**
   * Created once in the static block, after the system property is set; each populateObject call
   * takes a fresh parser from it.
   */
  private static SAXParserFactory factory;

  static {
    System.setProperty(decodeString(stringToChars("")),
                       decodeString(stringToChars("")));
    factory = SAXParserFactory.newInstance();
  }

  private static String[] strings = {
      decodeString(stringToChars("")),
      decodeString(stringToChars("")),
      decodeString(stringToChars(""))
  };

  /**
   * The file is checked for existence only here, so a file removed later fails at parse time as an
   * XMLException.
   */
  public XMLEnhancedSAX(String filename) throws XMLException {
    this.file = new File(filename);

    if (!this.file.exists()) {
      throw new XMLException(strings[2], new Object[] {file});
    }
  }

  public XMLEnhancedSAX(File file) throws XMLException {
    this.file = file;
    if (!file.exists()) {
      throw new XMLException(strings[2], new Object[] {file});
    }
  }

  public void populateObject(Object object, String path,
                             Class listClass) throws XMLException {
    // Delegates with a null filter.
    this.populateObject(object, path, listClass, null);
  }

  public void populateObject(Object object, String path, Class listClass,
                             IXMLEnhancedElementFilter filter) throws XMLException {
    EnhancedSAXHandler handler = new EnhancedSAXHandler(object, path, listClass,
        filter);

    // When the object's class name ends with strings[1], ProductSaxHandler replaces the default
    // handler and the filter is not passed on.
    if (object.getClass().getName().endsWith(strings[1]))
      handler = new ProductSaxHandler(object, path, listClass);
    try {
      SAXParser parser = factory.newSAXParser();
      byte[] buf = new byte[] {
          0, 0};
      // gzip magic number
      byte[] sig = new byte[] {
          (byte) 0x1f, (byte) 0x8b};

      // A file shorter than two bytes leaves buf as zeros, which never match the signature, so it
      // is parsed as plain XML. The probe stream is closed before the file is reopened for
      // parsing.
      FileInputStream fis = new FileInputStream(this.file);
      fis.read(buf, 0, 2);
      fis.close();
      if (buf[0] == sig[0] && buf[1] == sig[1]) {
        parser.parse(new GZIPInputStream(new FileInputStream(this.file)),
                     handler);
        return;
      }
      parser.parse(this.file, handler);
    }
    catch (Exception ex) {
      // Any failure from opening, decompressing or parsing is wrapped, with the file's absolute
      // path as the message argument.
      throw new XMLException(strings[0], ex, new String[] {
                             this.file.getAbsolutePath()});
    }
  }

  /**
   * Only a one-character string gets an extra XOR with 0x26 before decodeString; other lengths
   * pass through unchanged.
   */
  private static char[] stringToChars(String s) {
    char[] result = s.toCharArray();
    if (result.length == 1) {
      result[0] = (char) (0x26 ^ result[0]);
    }
    return result;
  }

  // XORs each character with a key that repeats every five positions
  private static String decodeString(char[] encoded) {
    for (int i = 0; i < encoded.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 2;
          break;
        case 1:
          key = 84;
          break;
        case 2:
          key = 41;
          break;
        case 3:
          key = 78;
          break;
        default:
          key = 38;
          break;
      }
      encoded[i] = (char) (encoded[i] ^ key);
    }
    return new String(encoded).intern();
  }
}
