/*
 * Builds, exports, loads and checks the signed registry that records a store's license data.
 * generate stamps a signature onto the Registry and renders it as XML. exportRegData writes that
 * XML to a file, compresses it with Compression.gzip and keeps only the compressed copy.
 * loadRegistry parses that file back, or returns a simulator license when the file is missing and
 * static mode is on. The signature is the Base64 of a MessageDigest over the registry's big
 * string, taken after UTF-8 conversion and LucchesiCrypto.encode, so setSignature and
 * assertSignature must compute it the same way.
 */
package com.selsavia.arch.licenseRegister;

import com.selsavia.arch.loader.SimulatorHelper;
import com.selsavia.arch.util.XMLEnhancedHelper;
import com.selsavia.arch.util.compression.Compression;
import com.selsavia.arch.util.types.Base64;
import com.selsavia.arch.util.types.FileHelper;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.arch.util.xml.LightXmlParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class LicenseManager
{

   /**
    * Caches the Class whose name the logger uses; it is filled the first time LOG is initialized.
    */
   static Class licenseManagerClass;

   private static final Log LOG = LogFactory.getLog(LicenseManager.licenseManagerClass != null ? LicenseManager.licenseManagerClass : (LicenseManager.licenseManagerClass = classForName(decode(toChars("")))));

   private static final String XML_FILE_NAME = decode(toChars(""));

   private static final String COMPRESSED_FILE_NAME = decode(toChars(""));

   public static String generate(Registry registry)
   {
      String s = "";

      // setSignature changes the registry that is passed in, so the caller's object carries the
      // new signature after this returns.
      return XMLEnhancedHelper.unMarshalBean(setSignature(registry)).toString();
   }

   public static File exportRegData(Registry registry, String destinyFolder)
   {
      if (!destinyFolder.endsWith("") && !destinyFolder.endsWith(""))
      {
         destinyFolder = destinyFolder + File.separator;
      }

      String regFile = destinyFolder + XML_FILE_NAME;

      String zipFile = destinyFolder + COMPRESSED_FILE_NAME;

      File xmlFile = new File(regFile);
      File compressFile = new File(zipFile);

      // generate xml file with full registry data
      try
      {
         // The XML is written as UTF-8 bytes. This uncompressed file is only a staging copy for
         // the compression step.
         FileHelper.writeBytes(UTF8Converter.stringToUTF8(LicenseManager.generate(registry)), xmlFile);

         // compress xml file
         if (xmlFile.exists() && xmlFile.isFile())
         {
            Compression compress = new Compression(0);
            compress.gzip(xmlFile, compressFile);
         }

         // if zip file is avaliable, return it, otherwise return null
         if (compressFile.exists() && compressFile.isFile())
         {
            // remove the uncompressed xml file
            xmlFile.delete();

            return compressFile;
         }
      }
      catch (FileNotFoundException e)
      {
         // Every failure path logs the error, deletes the staging XML and returns null, so callers
         // must treat null as a failed export.
         LOG.error(strings[4], e);

         // remove the uncompressed xml file
         xmlFile.delete();
         return null;
      }
      catch (IOException e)
      {
         LOG.error(strings[5], e);

         // remove the uncompressed xml file
         xmlFile.delete();
         e.printStackTrace();
         return null;
      }
      catch (Exception e)
      {
         LOG.error(strings[6], e);

         // remove the uncompressed xml file
         xmlFile.delete();
         e.printStackTrace();
         return null;
      }

      // This is reached when compression produced no file; the XML file is then left in place and
      // null is returned.
      return null;
   }

   public static Registry loadRegistry(String registryDirPath)
      throws FileNotFoundException
   {
      Registry registry = null;

      File compressedFile = new File(registryDirPath, COMPRESSED_FILE_NAME);

      // A missing file is an error only outside simulator static mode; in static mode a built-in
      // simulator license is returned without parsing.
      if (!compressedFile.exists())
      {
         if (SimulatorHelper.getInstance().getStaticMode().isEnabled())
         {
            return Registry.createSimulatorLicense();
         }
         else
         {
            try
            {
               // The exception reports the canonical path. If resolving that path fails with
               // IOException, the catch rethrows with the absolute path instead.
               throw new FileNotFoundException(compressedFile.getCanonicalPath());
            }
            catch (IOException e1)
            {
               throw new FileNotFoundException(compressedFile.getAbsolutePath());
            }
         }
      }

      try
      {
         // Any Throwable from parsing or from the cast to Registry is logged as fatal and rethrown
         // as a RuntimeException that wraps the cause.
         LightXmlParser xmlHelper = new LightXmlParser(compressedFile, true);
         Object o = xmlHelper.parse(RegistryXmlHandler.newRootHandler());
         registry = (Registry)o;
      }
      catch (Throwable e)
      {
         LOG.fatal(strings[2], e);
         try
         {
            throw new RuntimeException(strings[3] + compressedFile.getCanonicalPath(), e);
         }
         catch (IOException ioe)
         {
            throw new RuntimeException(strings[3] + compressedFile.getAbsolutePath(), e);
         }
      }

      return registry;
   }

   static Registry setSignature(Registry registry)
   {
      // The digest input is toBigString() converted to UTF-8 bytes and then scrambled in place by
      // LucchesiCrypto.encode. Whatever toBigString includes is what the signature covers.
      registry.setSignature(generateMD5AndBase64(LucchesiCrypto.encode(UTF8Converter.stringToUTF8(
         registry.toBigString().toString()))));

      return registry;
   }

   /**
    * Recomputes the signature of the registry and compares it with the stored one.
    */
   public static boolean assertSignature(Registry registry)
   {
      if (registry == null)
      {
         return false;
      }

      // This follows the same chain as setSignature, so a change to either side breaks
      // verification of registries signed by the other. A null stored signature counts as a
      // mismatch.
      String newof = generateMD5AndBase64(LucchesiCrypto.encode(UTF8Converter.stringToUTF8(
         registry.toBigString().toString())));
      String oldf = registry.getSignature();

      if (oldf != null)
      {
         return oldf.equals(newof);
      }
      else
      {
         return false;
      }
   }

   private static String[] strings = new String[] {decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};

   public static String generateMD5AndBase64(byte[] content)
   {
      String retorno = null;
      try
      {
         // The algorithm name comes from strings[0]. NoSuchAlgorithmException is logged and null
         // is returned rather than thrown, so setSignature would store null and assertSignature
         // would then return false.
         MessageDigest messageDigest = MessageDigest.getInstance(strings[0]);
         messageDigest.reset();
         messageDigest.update(content);
         byte[] digestBytes = messageDigest.digest();
         retorno = new String(Base64.encode(digestBytes));
      }
      catch (NoSuchAlgorithmException e)
      {
         LOG.fatal(strings[1], e);
      }

      return retorno;
   }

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
      // Only one-char text changes here, by XOR with 0x6d.
      if (chars.length == 1)
      {
         chars[0] ^= 0x6d;
      }
      return chars;
   }

   // second step: xor every char with a rotating key
   private static String decode(char[] chars)
   {
      for (int i = 0; i < chars.length; i++)
      {
         int key;
         // The keys follow a five-step cycle: index 3 uses 6, and index 8 (8 % 5 = 3) uses 6
         // again.
         switch (i % 5)
         {
            case 0:
               key = 7;
               break;
            case 1:
               key = 85;
               break;
            case 2:
               key = 39;
               break;
            case 3:
               key = 6;
               break;
            default:
               key = 109;
               break;
         }
         chars[i] = (char)(chars[i] ^ key);
      }
      return new String(chars).intern();
   }
}
