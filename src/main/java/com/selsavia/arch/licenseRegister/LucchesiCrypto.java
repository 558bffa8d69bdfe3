/*
 * Scrambles bytes in place, and reversibly, by adding a byte-sized key to each byte. The key
 * starts from SEED and is multiplied by 37 before each use; decode subtracts the same key
 * sequence.
 */
package com.selsavia.arch.licenseRegister;

public final class LucchesiCrypto
{

   private static final byte SEED = 17;

   public static byte[] encode(byte[] content)
   {
      byte seedMod = SEED;
      for (int i = 0; i < content.length; i++)
      {
         // With SEED 17, the first key is 37*17 = 629, which truncates to the byte 629 - 512 =
         // 117.
         seedMod = (byte)(37 * seedMod);
         content[i] = (byte)(content[i] + seedMod);
      }

      return content;
   }

   public static byte[] decode(byte[] content)
   {
      byte seedMod = SEED;
      for (int i = 0; i < content.length; i++)
      {
         seedMod = (byte)(37 * seedMod);
         content[i] = (byte)(content[i] - seedMod);
      }
      return content;
   }
}
