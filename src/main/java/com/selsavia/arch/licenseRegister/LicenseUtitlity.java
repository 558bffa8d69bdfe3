/*
 * An interactive console tool that reads a store's license details from standard input and builds
 * a Registry with the features chosen. It hands the Registry to LicenseManager.exportRegData,
 * which writes the signed, compressed registry into a given folder. main scans its arguments in
 * pairs of option and value, then prints help or starts newRegistry. All prompt and help texts
 * come from the strings array, filled at class load through toChars and decode, and one shared
 * reader on System.in serves every prompt in the order asked.
 */
package com.selsavia.arch.licenseRegister;

import com.selsavia.arch.datatypes.IServiceCode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class LicenseUtitlity
{
   private static final String COMMAND_NEW = "";

   private static final String COMMAND_HELP = "";

   /**
    * One reader is shared for the whole run, so input it has already buffered is not lost between
    * prompts.
    */
   private static final BufferedReader INPUT =

      new BufferedReader(new InputStreamReader(System.in));

   /**
    * Entries are picked by index, not in order of use, so reordering this array changes which text
    * appears at each prompt or help line.
    */
   private static String[] strings = new String[] {
      decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
      decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
      decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
      decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
      decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
      decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
      decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
      decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
      decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
      decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};

   public static final void main(String[] args)
   {
      /*
       * If there is no parameter, show help
       */
      if (args.length == 0)
      {
         // With no arguments, help is printed and the loop below does not run, so the program
         // ends.
         help();
      }

      /*
       * Check each option
       */
      for (int i = 0; i < args.length; i = i + 2)
      {
         if (args[i].equalsIgnoreCase(COMMAND_HELP))
         {
            help();
         }
         if (args[i].equalsIgnoreCase(COMMAND_NEW))
         {
            // When the new option is the last argument it has no value, so help is shown instead.
            if (args.length > i + 1)
            {
               newRegistry(args[i + 1]);
            }
            else
            {
               help();
            }
         }
      }
   }

   private static void help()
   {
      System.out.println(strings[29]);
      System.out.println(strings[13]);
      System.out.println(strings[31]);
      System.out.println(strings[37]);
      System.out.println(strings[33]);
      System.out.println();
      System.out.println(strings[34]);
      System.out.println(strings[28]);
      System.out.println(strings[32]);
      System.out.println(strings[35]);
      System.out.println();
      System.out.println(strings[38]);
      System.out.println(strings[39]);
      System.out.println();
      System.out.println(strings[30]);
      System.out.println(strings[36]);
   }

   private static void newRegistry(String mainFolder)
   {
      // A null or empty folder prints a message and help, then exits with status 1 before any
      // prompt.
      if ((mainFolder == null) || (mainFolder.equals("")))
      {
         System.out.println(strings[25]);
         help();
         System.exit(1);
      }

      /*
       * Ok, lets generate the new register stuff
       */
      Registry registry = new Registry();

      System.out.println(strings[8]);
      System.out.println(strings[13]);
      System.out.println();
      System.out.print(strings[7]);
      registry.setVersion(getUserInput());
      System.out.println("");
      System.out.print(strings[21]);
      registry.setFileVersion(getUserInput());
      System.out.println();
      System.out.print(strings[11]);
      registry.setStoreName(getUserInput());
      System.out.println();
      System.out.print(strings[4]);
      registry.setStoreInitials(getUserInput());
      System.out.println();
      System.out.print(strings[0]);
      registry.setStoreId(getUserInput());
      System.out.println();
      System.out.print(strings[26]);
      registry.setLegalNumber(getUserInput());
      System.out.println();
      System.out.print(strings[2]);
      registry.setCity(getUserInput());
      System.out.println();
      System.out.print(strings[3]);
      registry.setCountry(getUserInput());
      System.out.println();
      System.out.print(strings[27]);
      registry.setContact(getUserInput());
      System.out.println();
      System.out.print(strings[5]);
      registry.setContactEmail(getUserInput());
      System.out.println();
      System.out.print(strings[12]);
      registry.setInstalationDate(getUserInput());
      System.out.println();
      System.out.print(strings[24]);
      registry.setOwner(getUserInput());
      System.out.println();
      System.out.print(strings[9]);
      registry.setStoreType(getUserInput());
      System.out.println();
      System.out.print(strings[22]);
      registry.setHardwareBrand(getUserInput());
      System.out.println();
      System.out.print(strings[6]);
      registry.setExpiration(getUserInput());
      System.out.println();
      System.out.print(strings[20]);
      registry.setRegion(getUserInput());
      System.out.println();
      System.out.print(strings[17]);
      registry.setUpgrade(getUserInput());
      System.out.println();
      System.out.print(strings[23]);
      registry.setCorrectionReason(getUserInput());
      System.out.println();

      /*
        * Initialize Features
        */
      Features features = new Features();
      ArrayList featuresList = new ArrayList();

      System.out.println(strings[19]);
      System.out.println(strings[18]);
      System.out.println();

      Feature feature;
      // The user is asked once for each entry of IServiceCode.SPECIAL_SERVICES, and a Feature is
      // added only on a yes. Answering no to all gives an empty but non-null list.
      for (int i = 0; i < IServiceCode.SPECIAL_SERVICES.length; i++)
      {
         System.out.print(strings[15] +
            IServiceCode.SPECIAL_SERVICES[i] + strings[14]);

         if (assertYesNoAnswer())
         {
            feature = new Feature();
            feature.setId(IServiceCode.SPECIAL_SERVICES[i]);
            featuresList.add(feature);
         }
      }
      features.setFeature(featuresList);
      registry.setFeatures(features);

      System.out.println(strings[16]);
      System.out.println(strings[10]);
      System.out.println(strings[16]);
      // The returned File, null on failure, is ignored, so the closing messages print whether or
      // not the export succeeded.
      LicenseManager.exportRegData(registry, mainFolder);
      System.out.println(strings[16]);
      System.out.println(strings[1]);
      System.out.println(strings[16]);
   }

   private static String getUserInput()
   {
      try
      {
         // On IOException the stack trace is printed and an empty string is returned. A null from
         // end of input is passed through unchanged.
         return INPUT.readLine();
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
      return "";
   }

   private static boolean assertYesNoAnswer()
   {
      String answer = getUserInput();
      // Only a first char of Y or y counts as yes; null, empty, N, n and anything else count as
      // no. For example, "yes" gives true and "ok" gives false.
      if ((answer == null) || (answer.length() == 0))
      {
         return false;
      }
      if ((answer.charAt(0) == 'Y') || (answer.charAt(0) == 'y'))
      {
         return true;
      }
      else if ((answer.charAt(0) == 'N') || (answer.charAt(0) == 'n'))
      {
         return false;
      }
      else
      {
         return false;
      }
   }

   // first step of restoring a scrambled string constant
   private static char[] toChars(String text)
   {
      char[] chars = text.toCharArray();
      // One-char text is XORed with 0x1b here; other lengths go to decode unchanged.
      if (chars.length == 1)
      {
         chars[0] ^= 0x1b;
      }
      return chars;
   }

   // second step: xor every char with a rotating key
   private static String decode(char[] chars)
   {
      for (int i = 0; i < chars.length; i++)
      {
         int key;
         // The keys cycle every five positions, so index 4 and index 9 both use 27.
         switch (i % 5)
         {
            case 0:
               key = 119;
               break;
            case 1:
               key = 50;
               break;
            case 2:
               key = 65;
               break;
            case 3:
               key = 113;
               break;
            default:
               key = 27;
               break;
         }
         chars[i] = (char)(chars[i] ^ key);
      }
      return new String(chars).intern();
   }
}
