/*
 * Compares resource files key by key and reports the differences on standard output. For the names
 * in files, in order, it reads a base file under path1 and a matching file under path2 into maps.
 * It then prints the keys found in one map but not the other, in both directions, and adds each
 * count to totalOverAll. The keys of the base files are merged, and the values of the String
 * fields of the class behind fields are checked against them. main must set country_path and path2
 * before showDiffs runs, because handle reads path2.
 */
package com.selsavia.arch.i18n;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.script.ReportFormatter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The set of used keys must equals the set of keys present on the
 * TextMessage (i18n resource).
 */
public class ShowI18nDiff {

   /**
    * Filled lazily by the fields initializer on first use and reused afterwards.
    */
   static Class textMessageKeyClass;

   static Class showI18nDiffClass;

   /**
    * Computed once during class initialization, so a failed loadClass here makes the whole class
    * fail to initialize. getDeclaredFields includes fields of any visibility;
    * showTextMessageKeyDifferences picks out the ones it checks.
    */
   private static final Field[] fields 
      = (textMessageKeyClass == null
         ? (textMessageKeyClass = loadClass(decode(toChars("")))) : textMessageKeyClass)
         .getDeclaredFields();

   /**
    * Built from the working directory, a fixed subdirectory and the package of showI18nDiffClass
    * with dots turned into separators, ending in a separator so file names can be appended
    * directly; a package a.b becomes a/b on Unix.
    */
   private static final String path1 
      = new StringBuffer()
         .append(new File("").getAbsolutePath())
         .append(File.separator)
         .append(decode(toChars("")))
         .append(File.separator)
         .append(
            (showI18nDiffClass == null
               ? (showI18nDiffClass = loadClass(decode(toChars("")))) : showI18nDiffClass)
               .getPackage().getName().replace('.', File.separatorChar))
         .append(File.separator).toString();

   /**
    * Stays null until main builds it, so handle and findFile must not run before main.
    */
   private static String path2 = null;

   private static String country_path = null;

   /**
    * Each entry is both the base name of a file under path1 and the text findFile looks for among
    * the names in path2.
    */
   private static String[] files = new String[] { decode(toChars("")), decode(toChars("")),
         decode(toChars(""))
   };

   /**
    * Running total of missing keys, which compare adds to for every file and both directions.
    */
   private static int totalOverAll = 0;

   private static String DIV = decode(toChars(""));

   public static void main(String[] args) throws Throwable {
      int flag = I18nMessage.recoverableErrors;
      // Used both inside path2 and, upper-cased, in each heading printed by showDiffs.
      country_path = strings[6];

      path2 = new StringBuffer().append(path1).append(strings[5]).append(country_path).append(strings[7]).toString();// caminho do arquivo com o qual quer-se ver a diferença

      showDiffs();

      if (flag != 0) {
         RecoverableException.counter++;
      }
   }

   /**
    * Turns the checked ClassNotFoundException into an error, so static initializers can call it
    * without handling; a missing class surfaces as NoClassDefFoundError.
    */
   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
   
   /**
    * Mostra as diferenças entre as classes
    * @throws Throwable 
    */
   private static void showDiffs() throws Throwable {
      Map key = new HashMap(); // usado para assegurar que todas a chaves no textMessage estão sendo usadas

      for (int i = 0; i < files.length; i++) {
         System.out.println(ReportFormatter.center(DIV, files[i]));

         Map[] maps = handle(files[i]);

         System.out.println(new StringBuffer().append(strings[4]).append(country_path.toUpperCase()).append(strings[1])
               .toString());
         // The first call lists base keys missing from the country file, the second the reverse;
         // each call prints its own count and adds it to totalOverAll.
         compare(maps[0], maps[1]);
         System.out.println(strings[3]);
         compare(maps[1], maps[0]);

         // Only base-file keys are merged; when two files share a key the later value wins, but
         // only key presence is used later.
         key.putAll(maps[0]);

         if (I18nMessage.recoverableErrors != 0) {
            break;
         }

      }

      //Mostra o total de diferenca para todos os arquivos

      System.out.println("");
      System.out.println(new StringBuffer().append(strings[2]).append(totalOverAll).toString());

      System.out.println(ReportFormatter.center(DIV, strings[0]));

      // Runs after the loop, so key holds the base keys of every file processed.
      showTextMessageKeyDifferences(key);
   }
   
   /**
    * compare the keys and values between the two properties files sent as parameter
    */
   private static void compare(Map mapA, Map mapB) {
      int count = 0;

      for (Iterator iterator = mapA.keySet().iterator(); iterator.hasNext();) {
         String key = (String) iterator.next();

         // Only key presence is compared, so differing values under the same key are not reported;
         // with A = {x=1, y=2} and B = {x=3} this prints y and a count of 1.
         if (!mapB.containsKey(key)) {
            count++;
            System.out.println(new StringBuffer().append(strings[14]).append(key).append("").append(
                  mapA.get(key)).append("").toString());

            if (I18nMessage.recoverableErrors != 0) {
               break;
            }
         }
      }
      System.out.println(new StringBuffer().append(strings[15]).append(count).toString());
      totalOverAll += count;
   }

   private static Map[] handle(String className) throws IOException {
      // May be null when nothing matches; appending null to a StringBuffer adds the text null, so
      // opening the country file then throws FileNotFoundException.
      final String country_className = findFile(path2, className);

      // The base file name is className followed by strings[8]; the country file is whichever name
      // findFile returned.
      Map a = readAsMap(new File(new StringBuffer().append(path1).append(className).append(strings[8]).toString()));
      Map b = readAsMap(new File(new StringBuffer().append(path2).append(country_className).toString()));

      return new Map[] {
            a, b
      };
   }

   /**
    * Returns the first name, scanning from the end of the listing, that contains filePrefix
    * anywhere, not only at the start; returns null if path is not a directory or nothing matches.
    */
   private static String findFile(String path, String filePrefix) {
      File file = new File(path);

      if (file.isDirectory()) {
         final File[] children = file.listFiles();

         for (int i = children.length - 1; i >= 0; i--) {
            File c = children[i];

            if (c.getName().indexOf(filePrefix) >= 0) {
               return c.getName();
            }

            if (I18nMessage.recoverableErrors != 0) {
               break;
            }
         }
      }

      return null;
   }

   private static Map readAsMap(File file) throws IOException {
      String msg;
      final InputStream inputStream = new FileInputStream(file);
      // The buffer is sized from the length before reading, and the int cast limits it to files
      // below 2 GB.
      final byte[] buffer = new byte[(int) file.length()];
      int offset = 0;
      int numRead = 0;

      try {
         while ((offset < buffer.length) && (numRead != -1)) {
            numRead = inputStream.read(buffer, offset, buffer.length - offset);
            offset += numRead;

            if (I18nMessage.recoverableErrors != 0) {
               break;
            }
         }
      } finally {
         if (inputStream != null) {
            inputStream.close();
         }
      }

      StringBuffer s = new StringBuffer();
      final Map map = new HashMap();

      // The bytes are decoded with the default charset, re-encoded with the charset named by
      // strings[11], and decoded again with the default charset.
      msg = new String(new String(buffer).getBytes(strings[11]));

      for (int i = 0; i < msg.length(); i++) {

         char c = msg.charAt(i);

         // A \r\n pair flushes the line at \r and then an empty line at \n, which the length check
         // below discards.
         if ((c == '\n') || (c == '\r') || ((i + 1) >= msg.length())) { // se for nova linha grava a mensagem no mapa
            String line = s.toString();
            s = new StringBuffer();

            if ((line.length() > 1) && (!line.startsWith(""))) {
               int eq = line.indexOf("");
               // eq > 0 requires a non-empty key, so lines without a separator, or starting with
               // one, are skipped without notice.
               if (eq > 0) {
                  String key = line.substring(0, eq).trim();
                  String value = line.substring(eq + 1).trim();

                  // A key repeated within one file stops the whole report with an exception naming
                  // the key and the file.
                  if (map.containsKey(key)) {
                     throw new RuntimeException(new StringBuffer().append(strings[9]).append(key).append(strings[10])
                           .append(file.getName()).append("").toString());
                  } else {
                     map.put(key, value); // adiciona a linha no conjunto de dados
                  }

                  if (I18nMessage.recoverableErrors != 0) {
                     s.append(c);
                  }
               }
            }
         } else {
            s.append(c); // vai montando a linha
         }

         if (I18nMessage.recoverableErrors != 0) {
            break;
         }
      }

      return map;
   }
   

   /**
    * mostra diferencas entre as chaves do TextMessage e do TextMessage_en_us
    * 
    * @throws Throwable
    */
   private static void showTextMessageKeyDifferences(Map key) throws Throwable {
      int count = 0;

      for (int i = 0; i < fields.length; i++) {
         // Only non-array fields whose type name equals that of the class named by strings[13] are
         // checked.
         if (!fields[i].getType().isArray()
               && fields[i].getType().getName().equals(
                     (stringClass == null ? (stringClass = loadClass(strings[13])) : stringClass).getName())) {
            // Field.get ignores its argument for static fields, so the field name passed here is
            // not used as an instance.
            String k = (String) fields[i].get(fields[i].getName());

            if (!key.containsKey(k)) {
               System.out.println(new StringBuffer().append(strings[12]).append(k).toString());
               count++;
            }
         }

         if (I18nMessage.recoverableErrors != 0) {
            break;
         }
      }

      System.out.println("");
      // This count is printed on its own and is not added to totalOverAll.
      System.out.println(new StringBuffer().append(strings[2]).append(count).toString());
   }

   static Class stringClass;

   /**
    * Read by position throughout the class, so inserting or removing an entry shifts every index
    * used above.
    */
   private static String[] strings = {
         decode(toChars("")), decode(toChars("")),
         decode(toChars("")),
         decode(toChars("")), decode(toChars("")),
         decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
         decode(toChars("")),
         decode(toChars("")), decode(toChars("")),
         decode(toChars("")), decode(toChars("")),
         decode(toChars("")),
         decode(toChars(""))
   };

   /**
    * Single-character strings get an extra XOR with 21 first; the returned array is then changed
    * in place by decode.
    */
   private static char[] toChars(String str) {
      char[] a = str.toCharArray();
      if (a.length == 1) {
         a[0] ^= 21;
      }
      return a;
   }

   /**
    * Each character is XORed with a key chosen by its index mod 5 (43, 14, 70, 117, 21), so index
    * 6 uses 14; XOR undoes itself, and the result is interned so equal texts share one instance.
    */
   private static String decode( char[] a) {
      for (int i = 0, len = a.length; i < len; i++) {
         a[i] ^= ( i % 5) == 0 ? 43
               : ( i % 5) == 1? 14
                     : ( i % 5) == 2? 70
                           : ( i % 5) == 3?   117 : 21;
      }
      return new String(a).intern();
   }
}
