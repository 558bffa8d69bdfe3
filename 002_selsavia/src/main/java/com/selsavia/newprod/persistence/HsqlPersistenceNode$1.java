package com.selsavia.newprod.persistence;

import com.selsavia.arch.loader.Loader;
import com.selsavia.arch.util.thread.ThreadHandler;

class HsqlPersistenceNode$1 extends Thread {
   private final int val$exitCode;
   private final HsqlPersistenceNode this$0;
   private static String failureMessage = decrypt(toKeyChars(""));


   HsqlPersistenceNode$1(HsqlPersistenceNode node, String threadName, int exitCode) {
      super(threadName);
      this.this$0 = node;
      this.val$exitCode = exitCode;
   }

   public void run() {
      ThreadHandler.sleep(this.getClass(), 100L);

      try {
         Loader.getInstance().stop();
      } catch (Exception e) {
         HsqlPersistenceNode.LOG.fatal(failureMessage, e);
      } finally {
         System.exit(this.val$exitCode);
      }

   }
    private static char[] toKeyChars(String encoded) {
        char[] key = encoded.toCharArray();
        if(key.length == 1) {
            key[0] = (char)(0xa ^ key[0]);
        }

        return key;
    }

    private static String decrypt(char[] data) {
        int length = data.length;
        char[] chars = data;

        for(int index = 0; length > index; ++index) {
            char mask = 0;
            switch (index % 5) {
                case 0:
                    mask = 4;
                    break;
                case 1:
                    mask = 67;
                    break;
                case 2:
                    mask = 92;
                    break;
                case 3:
                    mask = 9;
                    break;
                default:
                    mask = 10;
            }

            chars[index] = (char)(chars[index] ^ mask);
        }

        return (new String(chars)).intern();
    }

}
