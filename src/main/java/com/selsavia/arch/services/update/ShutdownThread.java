/*
 * Background thread that stops the shared Loader after a 100 ms pause and then ends the JVM with
 * the exit code given at construction. UpdateServiceAction.processShutdown starts it and returns
 * its reply at once, so the pause gives that reply time to go out before the process stops.
 */
package com.selsavia.arch.services.update;

import com.selsavia.arch.loader.Loader;
import com.selsavia.arch.util.thread.ThreadHandler;

class ShutdownThread extends Thread
{

    private final int exitCode;
    private final UpdateServiceAction owner;

    ShutdownThread(UpdateServiceAction owner, String name, int exitCode )
    {
        super(name);
        this.owner = owner;
        this.exitCode = exitCode;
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
          // A failed stop is only logged, at fatal level, through the action's shared logger. The
          // exit code stays the same.
          UpdateServiceAction.LOG.fatal(text, e);
       }
       finally
       {
          // This sits in finally, so the JVM exits with exitCode even when stopping the loader
          // throws.
          System.exit(exitCode);
       }
    }

    private static char[] toChars(String string) {char[]  s = string.toCharArray(); if (s.length == 1) {s[0] ^= 0x5A;} return  s;}
    private static String decode(char[] c) {for (int i = 0; i < c.length; i++) {switch(i % 5) {case 0:c[i] ^= 0x4B;break;case 1:c[i] ^= 0x2C;break;case 2:c[i] ^= 0x19;break;case 3:c[i] ^= 0x28;break;default:c[i] ^= 0x5A;break;}}return new String(c).intern();}
    static private String text = decode(toChars(""));
}
