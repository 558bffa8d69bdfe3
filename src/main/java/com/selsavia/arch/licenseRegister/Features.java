/*
 * Wraps a raw list of features for XML serialization. The same ArrayList reference is stored and
 * returned, and the attribute and parameter queries both return null. FEATURE holds the name of a
 * class that classForName loads at class initialization, with the Class cached in featureClass
 * before getName() is taken.
 */
package com.selsavia.arch.licenseRegister;

import com.selsavia.arch.util.xml.IXMLalizable;

import java.util.ArrayList;

public class Features implements IXMLalizable
{
   /**
    * Stays null until setFeature is called. newRegistry in LicenseUtitlity fills it with Feature
    * objects.
    */
   private ArrayList feature;

   public Features()
   {
      super();
   }

   public ArrayList getFeature()
   {
      return feature;
   }

   public void setFeature(ArrayList feature)
   {
      this.feature = feature;
   }

   public String[] retrieveTagAttributes()
   {
      return null;
   }

   public String[] retrieveParameters()
   {
      return null;
   }

   /**
    * If the class fails to load, classForName turns the checked exception into
    * NoClassDefFoundError, so initialization of Features itself fails.
    */
   public static final String FEATURE = (Features.featureClass != null ? Features.featureClass : (Features.featureClass = classForName(decode(toChars(""))))).getName();

   static Class featureClass;

   static Class classForName(String className)
   {
      try
      {
         return Class.forName(className);
      }
      catch (ClassNotFoundException e)
      {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   // first step of restoring a scrambled string constant
   private static char[] toChars(String text)
   {
      char[] chars = text.toCharArray();
      // As in Feature, only one-char text is changed here, with key 0x6f.
      if (chars.length == 1)
      {
         chars[0] ^= 0x6f;
      }
      return chars;
   }

   // second step: xor every char with a rotating key
   private static String decode(char[] chars)
   {
      for (int i = 0; i < chars.length; i++)
      {
         int key;
         // The keys repeat every five chars, so index 5 uses key 98 again.
         switch (i % 5)
         {
            case 0:
               key = 98;
               break;
            case 1:
               key = 5;
               break;
            case 2:
               key = 121;
               break;
            case 3:
               key = 127;
               break;
            default:
               key = 111;
               break;
         }
         chars[i] = (char)(chars[i] ^ key);
      }
      return new String(chars).intern();
   }
}
