/*
 * Holds one licensed feature's id so it can be written to XML. The attribute list that
 * retrieveTagAttributes returns is built once, at class load, by passing a literal through toChars
 * and then decode. retrieveParameters returns null.
 */
package com.selsavia.arch.licenseRegister;

import com.selsavia.arch.datatypes.IServiceCode;
import com.selsavia.arch.util.xml.IXMLalizable;

public class Feature implements IXMLalizable, IServiceCode
{

   private String id;

   public Feature()
   {
      super();
   }

   public Feature(String id)
   {
      this.id = id;
   }

   /**
    * Every call to retrieveTagAttributes returns this same array, so writing into it changes it
    * for all instances.
    */
   private static final String[] ATTRIBUTES = new String[] {
      decode(toChars(""))
   };

   public String[] retrieveTagAttributes()
   {
      return ATTRIBUTES;
   }

   public String[] retrieveParameters()
   {
      return null;
   }

   public String getId()
   {
      return id;
   }

   public void setId(String id)
   {
      this.id = id;
   }

   // first step of restoring a scrambled string constant
   private static char[] toChars(String text)
   {
      char[] chars = text.toCharArray();
      // Only one-char text is changed here, by XOR with 0x3c. Any other length, empty included,
      // goes to decode unchanged.
      if (chars.length == 1)
      {
         chars[0] ^= 0x3c;
      }
      return chars;
   }

   // second step: xor every char with a rotating key
   private static String decode(char[] chars)
   {
      for (int i = 0; i < chars.length; i++)
      {
         int key;
         // The key repeats every five chars. For index 7, 7 % 5 is 2, so key 127 applies.
         switch (i % 5)
         {
            case 0:
               key = 122;
               break;
            case 1:
               key = 64;
               break;
            case 2:
               key = 127;
               break;
            case 3:
               key = 18;
               break;
            default:
               key = 60;
               break;
         }
         chars[i] = (char)(chars[i] ^ key);
      }
      // Interning makes equal results share one String instance.
      return new String(chars).intern();
   }
}
