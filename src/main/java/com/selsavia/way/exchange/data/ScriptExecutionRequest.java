/*
 * Runs a script function through NPSProcessor.executeFunction. It passes the whole parameter array
 * as a single argument, a Class looked up by the name in className, and true. The returned object
 * is cast to String and wrapped in a StringBuffer. The Class is looked up on first use and cached
 * in the static classString. A non-String result raises ClassCastException, and a null result
 * raises NullPointerException in the StringBuffer constructor; either reaches the queue as the
 * request's error.
 */
package com.selsavia.way.exchange.data;

import com.selsavia.arch.util.script.NPSProcessor;

public class ScriptExecutionRequest extends AbstractRequest
{
   private final String npsFunctionAndScript;
   private final String[] scriptParameters;

   public ScriptExecutionRequest(String npsFunctionAndScript,
      String[] scriptParameters)
   {
      this.npsFunctionAndScript = npsFunctionAndScript;
      this.scriptParameters = scriptParameters;
   }

   protected StringBuffer process() throws Throwable
   {
      return new StringBuffer((String) NPSProcessor.executeFunction(
            npsFunctionAndScript, new Object[] { scriptParameters },
            classString == null ? (classString = classForName(className)) : classString, true));
   }

   /**
    * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError carrying the
    * same message, so the lookup can be used inside an expression.
    */
   static Class classForName(String name)
   {
      try
      {
         return Class.forName(name);
      }
      catch (ClassNotFoundException e)
      {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   private static char[] decodeChars(String encoded)
   {
      char[] chars = encoded.toCharArray();

      if (chars.length == 1)
      {
         chars[0] ^= 34;
      }

      return chars;
   }

   // XORs each character with a key cycling over five values
   private static String decodeString(char[] chars)
   {
      for (int index = 0; index < chars.length; index++)
      {
         int key;

         switch (index % 5)
         {
            case 1:
               key = 126;
               break;

            case 2:
               key = 72;
               break;

            case 3:
               key = 116;
               break;

            case 4:
               key = 34;
               break;

            default:
               key = 82;
               break;
         }

         chars[index] = (char) (chars[index] ^ key);
      }

      return (new String(chars)).intern();
   }

   private static final String className = decodeString(decodeChars("") );
   /**
    * Null until the first process() call stores the looked-up Class here.
    */
   static Class classString;
}
