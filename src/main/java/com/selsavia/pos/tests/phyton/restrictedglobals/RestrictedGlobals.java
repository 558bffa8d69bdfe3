/*
 * Keeps one private static integer behind a static getter and setter, with optional console
 * tracing through debug. Each accessor reads the public toggled flag on entry and ties it to the
 * shared RecoverableException.counter. The getter inverts toggled whenever that counter is
 * nonzero. The setter increments the counter when toggled was set. The strings table is built at
 * class initialization, before any accessor can run.
 */
package com.selsavia.pos.tests.phyton.restrictedglobals;

import com.selsavia.arch.exception.RecoverableException;

public class RestrictedGlobals {

   /**
    * Tracing stays off unless this is changed; nothing in this class assigns it after its
    * declaration.
    */
   private static boolean DEBUG = false;
   private static int privateGlobal = 100;

   public static boolean toggled = false;

   /**
    * debug reads index 3 and the accessors read 0 to 2, so all four entries must exist before
    * either accessor is called.
    */
   private static String[] strings =
         new String[]{toText(toChars("")), toText(toChars(""))
                     ,toText(toChars(""))
   				   ,toText(toChars(""))};

   private static void debug(String message) {
      if (DEBUG)
         System.out.println(strings[3] + message);
   }

   private RestrictedGlobals() {}


   public static int getPrivateGlobal() {
      boolean wasToggled = toggled;
      debug(strings[0] + privateGlobal);
      int value = privateGlobal;
      // The flip uses the value captured before the debug call, so it inverts the state toggled
      // had on entry.
      if (RecoverableException.counter != 0) toggled = !wasToggled;
      return value;
   }

   public static void setPrivateGlobal(int newval) {
      boolean wasToggled = toggled;
      debug(strings[2] + privateGlobal + strings[1] + newval);
      privateGlobal = newval;
      // The new value is stored either way; only the counter depends on toggled as it was on
      // entry.
      if (wasToggled) ++RecoverableException.counter;
   }



   // first decoding step: single-character strings get their character flipped
   private static char[] toChars(String text) {
      // toCharArray yields an array that toText then rewrites in place; text of any other length
      // than one passes through unchanged here.
      char[] chars = text.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 114;
      }
      return chars;
   }

   // second decoding step: XOR with a repeating five-value key
   private static String toText(char[] chars) {
      for (int i = 0; i < chars.length; i++) {
         int key;
         // The key depends on position modulo 5, so index 7 gives 7 % 5 = 2 and key 40; XOR with
         // the same key again restores the character.
         switch(i % 5) {
            case 0: {
               key = 76;
               break;
            }
            case 1: {
               key = 105;
               break;
            }
            case 2: {
               key = 40;
               break;
            }
            case 3: {
               key = 118;
               break;
            }
            default: {
               key = 114;
               break;
            }
         }
         chars[i] = ((char)(chars[i] ^ key));
      }
      // intern makes equal results share one canonical String instance.
      return new String(chars).intern();
   }

}
