/*
 * Gives LightXmlHandler subclasses empty event callbacks to override, plus static helpers that
 * turn attribute or text strings into int, long, boolean, BigDecimal or String values with a
 * fallback. Each Attributes overload reads attrs.getValue(name) and forwards to the matching
 * String overload. That overload uses the fallback only when the value is null; a non-null value
 * that does not parse makes Integer.parseInt, Long.parseLong or new BigDecimal throw. The string
 * table is built once at class load by passing each constant through toChars and then fromChars.
 */
package com.selsavia.arch.util.xml;

import java.math.BigDecimal;
import java.security.InvalidParameterException;

import com.selsavia.arch.util.xml.LightXmlParser.Attributes;

public abstract class DefaultLightXmlHandler extends LightXmlHandler
{
  private static final BigDecimal ZERO;
  /**
   * Message pieces and a literal: indexes 0 and 1 surround the attribute name in toStr's error,
   * and index 2 is the only text toBool accepts as true.
   */
  private static String strings[] =
    {
      DefaultLightXmlHandler.fromChars(DefaultLightXmlHandler.toChars("")),
      DefaultLightXmlHandler.fromChars(DefaultLightXmlHandler.toChars("")),
      DefaultLightXmlHandler.fromChars(DefaultLightXmlHandler.toChars("")) };

  static
  {
    ZERO = new BigDecimal("");
  }

  /**
   * The parser calls this when the element this handler was chosen for opens; for the root
   * handler, parseRoot passes null for both tag and attributes.
   */
  public void start(String tagName, Attributes attributes)
  {
  }

  /**
   * The text arrives as a slice of the parser's reused buffer, so copy it (for example with
   * valueOrNull) to keep it; a self-closing tag arrives with a null buffer and length 0.
   */
  public void value(String tagName, Attributes attributes, char[] buffer, int start, int length)
  {
  }

  /**
   * Receives the object that a nested element's handler returned from end.
   */
  public void child(String tagName, Object child)
  {
  }

  /**
   * Returning null makes the parser skip the nested element's events while still checking its
   * structure.
   */
  public LightXmlHandler handlerFor(String tagName)
  {
    return null;
  }

  /**
   * The result goes to the parent handler's child call, or for the root it becomes the return
   * value of parse.
   */
  public Object end(String tagName)
  {
    return null;
  }

  public static final int toInt(String value)
  {
    return DefaultLightXmlHandler.toInt(value, 0);
  }

  /**
   * A missing value gives defaultValue; a non-numeric one throws NumberFormatException.
   */
  public static final int toInt(String value, int defaultValue)
  {
    return value != null ? Integer.parseInt(value) : defaultValue;
  }

  public static final int toInt(Attributes attrs, String name)
  {
    return DefaultLightXmlHandler.toInt(attrs.getValue(name), 0);
  }

  public static final int toInt(Attributes attrs, String name, int defaultValue)
  {
    return DefaultLightXmlHandler.toInt(attrs.getValue(name), defaultValue);
  }

  public static final int toIntTable(Attributes attrs, String name, String values[])
  {
    return DefaultLightXmlHandler.toIntTable(attrs, name, values, 0);
  }

  /**
   * Maps the attribute to its position in values: with values {"a","b"}, an attribute "b" gives 1,
   * and a missing or unlisted value gives defaultValue.
   */
  public static final int toIntTable(Attributes attrs, String name, String values[],
      int defaultValue)
  {
    String value = attrs.getValue(name);

    if (value != null)
    {
      for (int i = 0; i < values.length; i++)
      {
        if (value.equals(values[i]))
        {
          return i;
        }

        if (LightXmlHandler.guard != 0)
        {
          break;
        }
      }
    }

    return defaultValue;
  }

  public static final long toLong(String value)
  {
    return DefaultLightXmlHandler.toLong(value, 0l);
  }

  public static final long toLong(String value, long defaultValue)
  {
    return value != null ? Long.parseLong(value) : defaultValue;
  }

  public static final long toLong(Attributes attrs, String name)
  {
    return DefaultLightXmlHandler.toLong(attrs.getValue(name), 0l);
  }

  public static final long toLong(Attributes attrs, String name, long defaultValue)
  {
    return DefaultLightXmlHandler.toLong(attrs.getValue(name), defaultValue);
  }

  public static final boolean toBool(String value)
  {
    return DefaultLightXmlHandler.toBool(value, false);
  }

  /**
   * Only an exact match with strings[2] returns true; anything else, including null, returns
   * defaultValue, so with a true default the result is always true.
   */
  public static final boolean toBool(String value, boolean defaultValue)
  {
    return DefaultLightXmlHandler.strings[2].equals(value) ? true : defaultValue;
  }

  public static final boolean toBool(Attributes attrs, String name)
  {
    return DefaultLightXmlHandler.toBool(attrs.getValue(name), false);
  }

  public static final boolean toBool(Attributes attrs, String name, boolean defaultValue)
  {
    return DefaultLightXmlHandler.toBool(attrs.getValue(name), defaultValue);
  }

  /**
   * A null value gives ZERO here, unlike toDecimal(attrs, name), whose fallback is null.
   */
  public static final BigDecimal toDecimal(String value)
  {
    return DefaultLightXmlHandler.toDecimal(value, DefaultLightXmlHandler.ZERO);
  }

  public static final BigDecimal toDecimal(String value, BigDecimal defaultValue)
  {
    return value != null ? new BigDecimal(value) : defaultValue;
  }

  public static final BigDecimal toDecimal(Attributes attrs, String name)
  {
    return DefaultLightXmlHandler.toDecimal(attrs.getValue(name), null);
  }

  public static final BigDecimal toDecimal(Attributes attrs, String name, BigDecimal defaultValue)
  {
    return DefaultLightXmlHandler.toDecimal(attrs.getValue(name), defaultValue);
  }

  public static final String toStr(Attributes attrs, String name, String defaultValue)
  {
    String value = attrs.getValue(name);

    return value != null ? value : defaultValue;
  }

  public static final String toStr(Attributes attrs, String name, boolean notNull)
    throws InvalidParameterException
  {
    String value = attrs.getValue(name);

    // With notNull set, a missing attribute throws and the message places name between strings[0]
    // and strings[1]; otherwise null is returned unchanged.
    if (notNull && value == null)
    {
      throw new InvalidParameterException(
        DefaultLightXmlHandler.strings[0] + name + DefaultLightXmlHandler.strings[1]);
    }

    return value;
  }

  /**
   * Copies a slice of the kind handed to value() into a String; the null array of a self-closing
   * tag gives null.
   */
  public static final String valueOrNull(char[] chars, int start, int length)
  {
    return chars != null ? new String(chars, start, length) : null;
  }

  private static char[] toChars(String string)
  {
    // This is the first step for one-char constants only, XORing with 0x60; fromChars then applies
    // its position-based key to every char.
    char[] chars = string.toCharArray();

    if (chars.length == 1)
    {
      chars[0] ^= 0x60;
    }

    return chars;
  }

  // Decodes an encoded string constant with a five-byte XOR key.
  private static String fromChars(char[] chars)
  {
    int i = 0;
    for (int n = chars.length; i < n; i++)
    {
      // Position i uses key entry i % 5, so chars 0 and 5 share a key; intern returns the pooled
      // instance.
      chars[i] ^= (i % 5) == 0 ? 0x02
          : (i % 5) == 1 ? 0x5f : (i % 5) == 2 ? 0x32 : (i % 5) == 3 ? 0x02 : 0x60;
    }

    return new String(chars).intern();
  }
}
