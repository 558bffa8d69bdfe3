/*
 * Stops the loader on its own thread after a 100 ms pause, then terminates the JVM with exit
 * status 89. run calls Loader.getInstance().stop() and reports any failure through
 * UpdateServiceAction.LOG before exiting.
 */
package com.selsavia.arch.services.update;

import com.selsavia.arch.loader.Loader;
import com.selsavia.arch.util.thread.ThreadHandler;

class RollbackRestartThread extends Thread
{
   private final UpdateServiceAction owner;

   RollbackRestartThread(UpdateServiceAction owner, String name)
   {
      super(name);
      this.owner = owner;
   }

   public void run()
    {
       // short delay before stopping the loader
       ThreadHandler.sleep(this.getClass(),100);
       try
       {
          Loader.getInstance().stop();
       }
       catch (Exception e)
       {
          // A failed stop is logged as fatal with the class's static text, and the exit below
          // still runs.
          UpdateServiceAction.LOG.fatal( text, e );
       }
       finally
       {
          // Placed in finally so the process ends even when stop throws.
          System.exit(89); // exit code 89
       }
    }
    private static char[] toChars(String string) {char[]  s = string.toCharArray(); if (s.length == 1) {s[0] ^= 0x6B;} return  s;}
    private static String decode(char[] c) {for (int i = 0; i < c.length; i++) {switch(i % 5) {case 0:c[i] ^= 0x28;break;case 1:c[i] ^= 0x1F;break;case 2:c[i] ^= 0x17;break;case 3:c[i] ^= 0x68;break;default:c[i] ^= 0x6B;break;}}return new String(c).intern();}
    static private String text = decode(toChars(""));
}
