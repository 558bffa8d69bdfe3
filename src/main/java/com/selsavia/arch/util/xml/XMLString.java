/*
 * Builds XML text step by step in a StringBuffer, keeping open tag names on a stack and the
 * nesting depth for tab indentation. A start tag opened by addTagDontClose or addTagAttribute is
 * left unfinished, and the next writing call finishes it through flushPending. The openTagPending,
 * pendingClose, textValue and attributesOpen flags decide how that tag is finished and whether
 * closing calls add indentation. toString closes every tag still open before returning the text,
 * so tags must be opened and closed in nested order.
 */
package com.selsavia.arch.util.xml;

import com.selsavia.arch.util.types.StringHelper;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Stack;
import java.util.regex.Pattern;

public class XMLString
{
   private final StringBuffer buffer;
   private boolean pretty = true;
   private String newLine = "\n";
   private int depth = 0;
   /**
    * indent appends depth tabs from this array, so a depth above 100 makes StringBuffer.append
    * throw IndexOutOfBoundsException.
    */
   private final static char[] TABS = new char[100];  //max 100 depth
   static
   {
      Arrays.fill(TABS, '\t');
   }
   private final Stack tagStack = new Stack();
   private boolean attributesOpen = false;
   private boolean openTagPending = false;
   private boolean pendingClose = false;
   private boolean textValue = false;
   /**
    * Message and markup fragments built at class load, used by index throughout the writers.
    */
   private static String[] strings = { decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")) };
   public final static String TAG_DOCUMENT = decodeString(decodeChars(""));
   private final static String NEW_LINE = "\n", SPACE = " ";
   private static final Pattern[] REPLACEMENT_PATTERNS, BACK_REPLACEMENT_PATTERNS;
   private final static String[] REPLACEMENTS, BACK_REPLACEMENTS;

   static
   {
      // The forward patterns and replacements are paired by index and applied in order by
      // replaceInvalidChar. The back pairs are applied in reverse order by replaceBackInvalidChar.
      REPLACEMENT_PATTERNS = new Pattern[]
      {
         Pattern.compile(""),
         Pattern.compile(""),
         Pattern.compile(""),
         Pattern.compile("")
      };
      REPLACEMENTS = new String[]
      {
         decodeString(decodeChars("")),
         decodeString(decodeChars("")),
         decodeString(decodeChars("")),
         decodeString(decodeChars("")),
      };
      BACK_REPLACEMENT_PATTERNS = new Pattern[]
      {
         Pattern.compile(decodeString(decodeChars(""))),
         Pattern.compile(decodeString(decodeChars(""))),
         Pattern.compile(decodeString(decodeChars(""))),
         Pattern.compile(decodeString(decodeChars("")))
      };
      BACK_REPLACEMENTS = new String[]
      {
         "", "", "", ""
      };
   }

   @Override
   public String toString()
   {
      while (closeTag());
      return buffer.toString();
   }

   /**
    * Wraps an existing buffer without writing an opening line. Pretty output stays on by default.
    */
   public XMLString(StringBuffer buffer)
   {
      this.buffer = buffer;
   }

   public XMLString(int bufferSize)
   {
      this(strings[7], false, bufferSize);
   }

   public XMLString(boolean pretty)
   {
      this(strings[7], pretty);
   }

   public XMLString(String rootTag, boolean pretty)
   {
      this(rootTag, pretty, 128);
   }

   /**
    * The pretty argument only decides whether the opening line with rootTag is written.
    * Indentation and newlines follow the pretty field, which only setPretty changes.
    */
   public XMLString(String rootTag, boolean pretty, int bufferSize)
   {
      this.buffer = new StringBuffer(bufferSize);
      if (pretty)
      {
         this.buffer.append(strings[0] + rootTag + strings[1]).append(newLine);
      }
   }
   
   private void indent()
   {
      if (pretty)
      {
         buffer.append(TABS, 0, depth);
      }
   }
   
   /**
    * Finishes any start tag left open. After addTagDontClose, the finishing text is written only
    * when pendingClose is set, with no newline if inline text follows. An open attribute list is
    * then ended on its own indented line with strings[3].
    */
   private void flushPending()
   {
      if (openTagPending)
      {
         if (pendingClose)
         {
            if (textValue)
            {
               buffer.append("");
            }
            else
            {
               buffer.append("").append(newLine);
            }
         }
         openTagPending = false;
      }
      if (!attributesOpen)
      {
         return;
      }
      indent();
      buffer.append(strings[3]).append(newLine);
      attributesOpen = false;
   }

   public void setPretty(boolean pretty)
   {
      this.pretty = pretty;
      // Also clears the line separator, but addFormattedXML still writes NEW_LINE.
      newLine = pretty ? NEW_LINE : "";
   }

   /**
    * Pushes the tag and raises depth but leaves the start tag open, so a value, attributes or a
    * close can follow.
    */
   public void addTagDontClose(String tag)
   {
      pendingClose = true;
      flushPending();
      pendingClose = false;
      indent();
      buffer.append("").append(tag);
      depth++;
      tagStack.push(tag);
      openTagPending = true;
   }

   public void addTag(String tag)
   {
      pendingClose = true;
      flushPending();
      indent();
      buffer.append("").append(tag).append("").append(newLine);
      depth++;
      tagStack.push(tag);
   }

   /**
    * Writes content unescaped, unlike addTag(String, String), and a null content gives an empty
    * element.
    */
   public void addTagContent(String tag, String content)
   {
      pendingClose = true;
      flushPending();
      indent();
      buffer.append("").append(tag).append("");
      if (content == null)
      {
         content = "";
      }
      buffer.append(content);
      buffer.append(strings[2]).append(tag).append("").append(newLine);
   }

   /**
    * Appends raw text with no indentation or escaping.
    */
   public void addXML(String xml)
   {
      pendingClose = true;
      flushPending();
      if (xml == null)
      {
         xml = "";
      }
      buffer.append(xml);
   }

   /**
    * Splits on '\n', drops lines that are blank after trim, and re-indents each remaining line at
    * the current depth.
    */
   public void addFormattedXML(String formattedXml)
   {
      pendingClose = true;
      flushPending();
      if (formattedXml == null)
      {
         return;
      }
      String[] xmls = StringHelper.splitOnChar(formattedXml, '\n');
      for (int i = 0; i < xmls.length; i++)
      {
         if (!xmls[i].trim().equals(""))
         {
            indent();
            buffer.append(xmls[i]).append(NEW_LINE);
         }
      }
   }

   public void addXML(StringBuffer xml)
   {
      pendingClose = true;
      flushPending();
      if (xml == null)
      {
         xml = new StringBuffer();
      }
      buffer.append(xml);
   }

   /**
    * Copies in 4096-character chunks until read returns -1. The reader is left open.
    */
   public void addXML(Reader reader) throws IOException
   {
      pendingClose = true;
      flushPending();
      if (reader == null)
      {
         return;
      }
      char[] chars = new char[4096];
      int count = 0;
      while (true)
      {
         if ((count = reader.read(chars)) != -1)
         {
            buffer.append(chars, 0, count);
         }
         else
         {
            return;
         }
      }
   }

   public void addTag(String tag, String content)
   {
      pendingClose = true;
      flushPending();
      indent();
      buffer.append("").append(tag).append("");
      if (content == null)
      {
         content = "";
      }
      // Content is escaped through the forward replacement patterns.
      buffer.append(replaceInvalidChar(content));
      buffer.append(strings[2]).append(tag).append("").append(newLine);
   }
   
   public void addCdataTag(String tag, String content)
   {
      pendingClose = true;
      flushPending();
      indent();
      buffer.append("").append(tag).append("");
      if (content == null)
      {
         content = "";
      }
      // CDATA content is written between strings[13] and strings[14] with no escaping.
      buffer.append(strings[13]).append(content).append(strings[14]);
      buffer.append(tag).append("").append(newLine);
   }

   /**
    * With cdata set, a null content writes nothing at all. Without it, a null content writes an
    * empty element.
    */
   public void addTag(String tag, String content, boolean cdata)
   {
      if (!cdata)
      {
         addTag(tag, content);
         return;
      }

      if (content == null)
      {
         return;
      }

      addCdataTag(tag, content);
   }

   public static String replaceInvalidChar(String xml)
   {
      if (xml == null)
      {
         return xml;
      }

      for (int i = 0; i < REPLACEMENTS.length; i++)
      {
         xml = REPLACEMENT_PATTERNS[i].matcher(xml).replaceAll(REPLACEMENTS[i]);
      }

      return xml;
   }
   
   public static String replaceBackInvalidChar(String xml)
   {
      if (xml == null)
      {
         return xml;
      }

      // Runs the back patterns from last to first, the mirror of the forward pass.
      for (int i = BACK_REPLACEMENTS.length - 1; i >= 0; i--)
      {
         xml = BACK_REPLACEMENT_PATTERNS[i].matcher(xml).replaceAll(BACK_REPLACEMENTS[i]);
      }

      return xml;
   }

   public void addTag(String tag, int value)
   {
      addTag(tag, Integer.toString(value));
   }

   public void addTag(String tag, long value)
   {
      addTag(tag, Long.toString(value));
   }

   public void addTag(String tag, BigDecimal value)
   {
      if (value == null)
      {
         return;
      }
      addTag(tag, value.toString());
   }

   /**
    * Sets textValue so the pending start tag is finished inline and the later closeTag writes the
    * end tag without indentation.
    */
   public void appendStringValue(String value)
   {
      pendingClose = true;
      textValue = true;
      flushPending();
      buffer.append(value);
   }
   
   /**
    * Works only right after addTagDontClose, when pendingClose is still false. Otherwise, or at
    * depth 0, it writes nothing and returns false. A null value closes the element with no text.
    */
   public boolean closeNonZeroValueTag(String value)
   {
      flushPending();
      if (depth == 0 || pendingClose)
      {
         return false;
      }
      depth--;
      String tag = (String) tagStack.pop();

      buffer.append("");
      if (value != null)
      {
         buffer.append(value);
      }
      buffer.append(strings[2]).append(tag).append("").append(newLine);
      pendingClose = true;
      return true;
   }

   public boolean closeValueTag(String value)
   {
      flushPending();
      if (depth == 0 || pendingClose)
      {
         return false;
      }
      depth--;
      String tag = (String) tagStack.pop();

      buffer.append("").append(value).append(strings[2]).append(tag).append("").append(newLine);
      pendingClose = true;
      return true;
   }

   public boolean closeValueTag(int value)
   {
      return closeValueTag(Integer.toString(value));
   }

   public boolean closeValueTag(long value)
   {
      return closeValueTag(Long.toString(value));
   }

   public boolean closeValueTag(BigDecimal value)
   {
      if (value != null)
      {
         return closeValueTag(value.toString());
      }

      // A null value falls back to closeTag, closing the element without text.
      return closeTag();
   }

   /**
    * Returns false at depth 0, which stops the toString loop. When the start tag is still
    * unfinished (pendingClose false), strings[3] is written instead of a named end tag.
    */
   public boolean closeTag()
   {
      flushPending();
      if (depth == 0)
      {
         return false;
      }
      depth--;
      String tag = (String) tagStack.pop();
      if (pendingClose)
      {
         if (!textValue)
         {
            indent();
            buffer.append(strings[2]).append(tag).append("").append(newLine);
         }
         else
         {
            buffer.append(strings[2]).append(tag).append("").append(newLine);
            textValue = false;
         }

      }
      else
      {
         buffer.append(strings[3]).append(newLine);
      }

      pendingClose = true;
      return true;
   }

   /**
    * Unlike addTagDontClose, this neither pushes the tag nor raises depth. The attribute list is
    * ended by the next flushPending.
    */
   public void addTagAttribute(String tag)
   {
      pendingClose = true;
      flushPending();
      pendingClose = false;
      indent();
      buffer.append("").append(tag).append(" ");
      attributesOpen = true;
   }

   /**
    * Null values are skipped. The name is rewritten by two regex replacements (strings[9] to
    * strings[11], then strings[12] to strings[10]), and the value is escaped.
    */
   public void addAttribute(String name, String value)
   {
      if (value == null)
      {
         return; //supress attributes with null values
      }
      if (name.indexOf(strings[9]) != -1)
      {
         name = name.replaceAll(strings[9], strings[11]);
      }

      if (name.indexOf(strings[12]) != -1)
      {
         name = name.replaceAll(strings[12], strings[10]);
      }

      buffer.append(" ").append(name).append(strings[8]).append(replaceInvalidChar(value)).append("");
   }

   /**
    * A null value throws NullPointerException from toString, unlike the String overload, which
    * skips it.
    */
   public void addAttribute(String name, Object value)
   {
      addAttribute(name, value.toString());
   }

   public void addAttribute(String name, int value)
   {
      addAttribute(name, Integer.toString(value));
   }

   public void addAttribute(String name, double value)
   {
      addAttribute(name, Double.toString(value));
   }

   public void addAttribute(String name, boolean value)
   {
      addAttribute(name, Boolean.toString(value));
   }

   public void addAttribute(String name, long value)
   {
      addAttribute(name, Long.toString(value));
   }

   public void addAttribute(String name, BigDecimal value)
   {
      if (value != null)
      {
         addAttribute(name, value.toString());
      }
   }

   public void addNonZeroAttribute(String name, int value)
   {
      if (value != 0)
      {
         addAttribute(name, value);
      }
   }

   public void addNonZeroAttribute(String name, double value)
   {
      if (value != 0)
      {
         addAttribute(name, value);
      }
   }

   public void addNonZeroAttribute(String name, long value)
   {
      if (value != 0)
      {
         addAttribute(name, value);
      }
   }

   /**
    * Uses doubleValue, so a value too small for a double, such as 1E-400, becomes 0.0 and is
    * skipped as well.
    */
   public void addNonZeroAttribute(String name, BigDecimal value)
   {
      if (value == null)
      {
         return;
      }
      if (value.doubleValue() != 0)
      {
         addAttribute(name, value);
      }
   }

   public void addNonZeroAttribute(String name, String value)
   {
      if (value == null || value.length() <= 0)
      {
         return;
      }
      addAttribute(name, value);
   }

   public void addNonZeroAttribute(String name, boolean value)
   {
      if (value)
      {
         addAttribute(name, strings[4]);
      }
   }

   public void addNonZeroTag(String name, BigDecimal value)
   {
      if (value == null)
      {
         return;
      }
      // Uses signum, so any non-zero value is written, however small.
      if (value.signum() != 0)
      {
         addTag(name, value.toString());
      }
   }

   public void addNonZeroTag(String name, long value)
   {
      if (value != 0)
      {
         addTag(name, Long.toString(value));
      }
   }

   public void addNonZeroTag(String name, int value)
   {
      if (value != 0)
      {
         addTag(name, Integer.toString(value));
      }
   }

   public void addNonZeroTag(String name, String value)
   {
      if (value == null || value.equals(""))
      {
         return;
      }
      addTag(name, value);
   }

   public void addNonZeroTag(String name, boolean value)
   {
      if (value)
      {
         addTag(name, strings[4]);
      }
   }

   /**
    * Returns the live buffer without closing open tags, unlike toString.
    */
   public StringBuffer getBuffer()
   {
      return buffer;
   }

   /**
    * Leaves xml unchanged unless both strings[6] and strings[5] occur. Otherwise it keeps the text
    * starting two characters after the first strings[5]; for example, a match at index 20 keeps
    * everything from index 22.
    */
   public static String removePrologTag(String xml)
   {
      int endOfCdata = xml.indexOf(strings[6]);
      int end = xml.indexOf(strings[5]);
      if (endOfCdata <= -1 || end <= -1)
      {
         return xml;
      }
      return xml.substring(end + 2);
   }

   /**
    * Only a one-character string gets an extra XOR with '9'. Other lengths are returned as plain
    * character arrays.
    */
   private static char[] decodeChars(String string)
   {
      char[] chars = string.toCharArray();
      if (chars.length == 1)
      {
         chars[0] ^= '9';
      }
      return chars;
   }

   /**
    * XORs each character with a key chosen by its position modulo five, then interns the result.
    */
   private static String decodeString(char[] chars)
   {
      for (int i = 0, length = chars.length; i < length; i++)
      {
         int code;
         switch (i % 5)
         {
            case 0:
               code = 'L';
               break;
            case 1:
               code = 'o';
               break;
            case 2:
               code = 19;
               break;
            case 3:
               code = 'z';
               break;
            default:
               code = '9';
         }
         chars[i] = (char) (chars[i] ^ code);
      }
      return new String(chars).intern();
   }
}
