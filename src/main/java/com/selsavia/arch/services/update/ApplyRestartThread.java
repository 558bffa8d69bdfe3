/*
 * Stops the loader on a separate thread after a brief pause, then ends the JVM with exit status
 * 88. run sleeps 100 ms through ThreadHandler, calls Loader.getInstance().stop(), and logs any
 * exception as fatal through UpdateServiceAction.LOG.
 */
package com.selsavia.arch.services.update;

import com.selsavia.arch.loader.Loader;
import com.selsavia.arch.util.thread.ThreadHandler;

class ApplyRestartThread extends Thread
{
   private final UpdateServiceAction owner;

   ApplyRestartThread(UpdateServiceAction owner, String name)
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
          UpdateServiceAction.LOG.fatal( text, e );
       }
       finally
       {
          // Because this is in finally, the exit follows whether stop returns normally or throws.
          System.exit(88);
       }
    }
    private static char[] toChars(String string) {char[]  s = string.toCharArray(); if (s.length == 1) {s[0] ^= 0x27;} return  s;}
    private static String decode(char[] c) {for (int i = 0; i < c.length; i++) {switch(i % 5) {case 0:c[i] ^= 0x60;break;case 1:c[i] ^= 0x2F;break;case 2:c[i] ^= 0x1B;break;case 3:c[i] ^= 0x22;break;default:c[i] ^= 0x27;break;}}return new String(c).intern();}
    /**
     * Computed once when the class loads, so it is ready before run can log it.
     */
    static private String text = decode(toChars(""));
}
