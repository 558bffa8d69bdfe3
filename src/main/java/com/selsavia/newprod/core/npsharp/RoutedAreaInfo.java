package com.selsavia.newprod.core.npsharp;

import com.selsavia.arch.util.xml.XMLString;

/**
 * Data object for Routed areas.
 */
public class RoutedAreaInfo {
   String name;
   int type;
   long limit;
   long count;

   public RoutedAreaInfo(
      final String areaName,
      final int areaType,
      final long queueLimit,
      final long ticketCount
   ) {
      this.name = areaName;
      this.type = areaType;
      this.limit = queueLimit;
      this.count = ticketCount;
   }
   
   public XMLString toXML() {
      XMLString xml = new XMLString(false);
      xml.addTagDontClose(attrNames[1]);

      xml.addAttribute(attrNames[4], name);
      xml.addAttribute(attrNames[2], type);
      xml.addAttribute(attrNames[0], limit);
      xml.addAttribute(attrNames[3], count);

      xml.closeTag();

      return xml;
   }
   
   private static String[] attrNames = {
      toText(toChars("")),
       toText(toChars("")),
       toText(toChars("")),
       toText(toChars("")),
       toText(toChars("")),
   };
   
   private static char[] toChars(String str) {
      char[] chars = str.toCharArray();
      if (chars.length == 1)
         chars[0] ^= (char)'\u0004';
      return chars;
   }
   
   // Decodes an obfuscated string with a rotating XOR key
   private static String toText(char[] c) {
      final char[] XOR = new char[] { '\u0037', '\u0013', '\n', '`', '\u0004' };
      int end = c.length;
      for (int i = 0; i < end; i++)
         c[i] = (char) (c[i] ^ XOR[i %5]);
      return new String(c).intern();
   }

}
