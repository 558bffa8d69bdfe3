/*
 * Splits a path into one tag name and one key object per level, then acts as a cursor over them:
 * level starts at zero and only increaseLevel moves it, while validate, the key accessors, addKey
 * and getTag all read the entry at the current level. XML.findInTree and createPath call
 * increaseLevel as they descend, so one SearchTree serves a single walk.
 */
package com.selsavia.arch.util.xml;

import com.selsavia.arch.exception.recoverable.XMLException;
import com.selsavia.arch.exception.unrecoverable.WrapperException;

import java.util.StringTokenizer;

import org.w3c.dom.Element;

public class SearchTree {

  public static final String TAG_KEY_OPEN = "";
  public static final String TAG_KEY_CLOSE = "";
  public static final String ATTR_KEY_OPEN = "";
  public static final String ATTR_KEY_CLOSE = "";
  public static final String KEY_SEPARATOR = "";
  public static final String PATH_SEPARATOR = "";

  /**
   * Index of the current level; tags and keys are parallel arrays with one entry per path element.
   */
  private int level;
  private String tags[];
  private XmlKey keys[];
  private String path;

  private static String errorMessage = decode(prepare(""));

  /**
   * Any RuntimeException while splitting the tokens is rethrown as a WrapperException that carries
   * the path as its parameter.
   */
  public SearchTree(String xPath) {

    path = xPath;
    StringTokenizer pathElements =
            new StringTokenizer(xPath, PATH_SEPARATOR);
    tags = new String[pathElements.countTokens()];
    keys = new XmlKey[pathElements.countTokens()];
    try {

      for (int i = 0; i < tags.length; i++) {

        String pathElement = pathElements.nextToken();

        // Elements without the attribute marker get an EmptyKey; otherwise the tag is the text
        // before the marker and the rest, marker included, builds an AttributeKey.
        if (pathElement.indexOf(ATTR_KEY_OPEN) == -1) {
          tags[i] = pathElement;
          keys[i] = new EmptyKey();
        } else {
          tags[i] = pathElement.substring(0,
                                          pathElement.indexOf(ATTR_KEY_OPEN));
          String attributeKey = pathElement.substring(pathElement.indexOf(
                  ATTR_KEY_OPEN));
          keys[i] = new AttributeKey(attributeKey);

        }
        // Runs after the attribute check, so when both markers occur the TagKey replaces the
        // AttributeKey and the tag is cut at the tag marker.
        if (pathElement.indexOf(TAG_KEY_OPEN) != -1) {
          tags[i] = pathElement.substring(0,
                                          pathElement.indexOf(TAG_KEY_OPEN));
          String tagKey = pathElement.substring(pathElement.indexOf(
                  TAG_KEY_OPEN));
          keys[i] = new TagKey(tagKey);
        }
      }
    } catch (RuntimeException r) {
      throw new WrapperException(errorMessage,
                                 new String[]{xPath},
                                 r);

    }


  }

  public void increaseLevel() {
    if (hasNextLevel()) {
      // Advances by one level, and only while hasNextLevel holds.
      level = level + (2 - 1);
    }
  }

  public boolean validate(Element element) throws XMLException {
    return keys[level].validate(element);

  }

  public XmlKey getKey() {
    return keys[level];
  }

  public String getKeyName() {
    return keys[level].getName();
  }

  public String getKeyValue() {
    return keys[level].getValue();
  }

  public void addKey(XMLString xml) {
    keys[level].addKey(xml);
  }

  public void addKey(XMLElement xml) {
    keys[level].addKey(xml);
  }

  public String getTag() {
    return tags[level];
  }

  public String getTargetTag() {
    // Always the last path element's tag, whatever the current level.
    return tags[tags.length - (2 - 1)];
  }

  public boolean hasNextLevel() {
    return level < tags.length;
  }

  public String getPath() {
    return path;
  }

  private static char[] prepare(String a) {

    char[] c = a.toCharArray();
    if (c.length == 1) {
      c[0] = (char)(c[0] ^ 0x12);
    }
    return c;
  }

  private static String decode(char[] a) {

    char[] c = a;
    int l = c.length;
    for (int i = 0; i < l; i++) {
      switch (i % 5) {
        case 0:
          c[i] = (char)(c[i] ^ 55);
          break;
        case 1:
          c[i] = (char)(c[i] ^ 20);
          break;
        case 2:
          c[i] = (char)(c[i] ^ 43);
          break;
        case 3:
          c[i] = (char)(c[i] ^ 113);
          break;
        default:
          c[i] = (char)(c[i] ^ 18);
      }
    }
    return new String(c).intern();
  }
}
