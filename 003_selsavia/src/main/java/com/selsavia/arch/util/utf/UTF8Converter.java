/*
 * Converts between strings and byte arrays using a charset name held in a static table. On an
 * unsupported charset it logs a fatal message and returns null. At class initialization the table
 * entries and a class name are built by passing string constants through toChars and then
 * fromChars. The static block then resolves that class by name, caches it in a static field, and
 * uses it to create the logger.
 */
package com.selsavia.arch.util.utf;

import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UTF8Converter
{
  static Class class$com$selsavia$arch$util$utf$UTF8Converter;
  public static boolean enabled;

  private static final Log LOG;
  private static String strings[] =
    {
      UTF8Converter.fromChars(UTF8Converter.toChars("")),
      UTF8Converter.fromChars(UTF8Converter.toChars("")) };

  public static final byte[] stringToUTF8(String s)
  {
    try
    {
      // A null string gives an empty array, not null; null is returned only when the charset is
      // unsupported.
      return s != null ? s.getBytes(UTF8Converter.strings[1]) : new byte[] {};
    }
    catch (UnsupportedEncodingException ex)
    {
      UTF8Converter.LOG.fatal(UTF8Converter.strings[0], ex);
      return null;
    }
  }

  public static final String utf8ToString(byte[] b)
  {
    if (b == null)
    {
      // Unlike stringToUTF8, a null array maps to null rather than to an empty string.
      return null;
    }
    else
    {
      try
      {
        return new String(b, UTF8Converter.strings[1]);
      }
      catch (UnsupportedEncodingException ex)
      {
        UTF8Converter.LOG.fatal(UTF8Converter.strings[0], ex);
        return null;
      }
    }
  }

  public static final String utf8ToString(byte b[], int offset, int len)
  {
    try
    {
      // There is no null or range check here, so offset and len must lie within b or the String
      // constructor throws.
      return new String(b, offset, len, UTF8Converter.strings[1]);
    }
    catch (UnsupportedEncodingException ex)
    {
      UTF8Converter.LOG.fatal(UTF8Converter.strings[0], ex);
      return null;
    }
  }

  static
  {
    LOG =
      LogFactory.getLog(UTF8Converter.class$com$selsavia$arch$util$utf$UTF8Converter == null
        ? UTF8Converter.class$com$selsavia$arch$util$utf$UTF8Converter =
          UTF8Converter.classForName(UTF8Converter.fromChars(UTF8Converter.toChars("")))
        : UTF8Converter.class$com$selsavia$arch$util$utf$UTF8Converter);
  }

  static Class classForName(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e)
    {
      // Wrapping the checked exception as an Error lets the static initializer call this without a
      // catch.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  private static char[] toChars(String string)
  {
    char[] chars = string.toCharArray();

    if (chars.length == 1)
    {
      // Only single-character input gets this extra mask. fromChars then XORs index 0 with 0x08,
      // so the net mask is 0x5c ^ 0x08 = 0x54.
      chars[0] ^= 0x5c;
    }

    return chars;
  }

  // Decodes an encoded string constant with a five-byte XOR key.
  private static String fromChars(char[] chars)
  {
    int i = 0;
    for (int n = chars.length; i < n; i++)
    {
      // The mask cycles with index mod 5. For example, index 7 gives 7 % 5 = 2 and uses 0x57.
      chars[i] ^= (i % 5) == 0 ? 0x08
          : (i % 5) == 1 ? 0x2f : (i % 5) == 2 ? 0x57 : (i % 5) == 3 ? 0x3b : 0x5c;
    }

    // Interning makes equal decoded constants share one instance.
    return new String(chars).intern();
  }
}
