/*
 * Holds one order area's name, weight, limit and count, and writes them out as a single XML
 * element through XMLString. The element and attribute names come from the static attrNames table,
 * which is filled when the class loads by passing each entry through toChars and then toText.
 */
package com.selsavia.newprod.core.npsharp;

import com.selsavia.arch.util.xml.XMLString;

/**
 * Data object for Order Areas
 */
public class OrderAreaInfo {
   String name;
   int weight;
   long limit;
   long count;
   
   public OrderAreaInfo(String name, int priorityFactor, long queueLimit, long ticketCount) {
      this.name = name;
      this.weight = priorityFactor;
      this.limit = queueLimit;
      this.count = ticketCount;
   }
   
   /**
    * Each call builds a new XMLString, so repeated calls share no output. The element is opened,
    * the four attributes are added in a fixed order, and then the element is closed.
    */
   public XMLString toXML() {
      XMLString xml = new XMLString(false);
      xml.addTagDontClose(attrNames[4]);

      xml.addAttribute(attrNames[1], name);
      xml.addAttribute(attrNames[0], weight);
      xml.addAttribute(attrNames[2], limit);
      xml.addAttribute(attrNames[3], count);

      xml.closeTag();

      return xml;
   }
   
   /**
    * Entry 4 is the element name, and entries 1, 0, 2 and 3 name the name, weight, limit and count
    * attributes. Reordering this array changes which attribute each field is written under.
    */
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
         chars[0] ^= (char)'~';
      return chars;
   }
   
   // Decodes an obfuscated string with a rotating XOR key
   private static String toText(char[] c) {
      // The key is reused in a cycle through i % 5, so the character at index 6 is XORed with
      // XOR[1]. intern hands back the shared canonical String.
      final char[] XOR = new char[] { 0x18, 0x30, 0x56, 0x35, (char)0x7e };
      int end = c.length;
      for (int i = 0; i < end; i++)
         c[i] = (char) (c[i] ^ XOR[i %5]);
      return new String(c).intern();
   }

}
