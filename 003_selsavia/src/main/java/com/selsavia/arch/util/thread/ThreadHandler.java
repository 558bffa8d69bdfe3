package com.selsavia.arch.util.thread;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Thread Handler Utility Class
 *
 */

public final class ThreadHandler
   {

   static Class threadHandlerClass;

   /**
    * Thread Handler logger
    */
   private static Log log = LogFactory.getLog(
      threadHandlerClass == null ? (threadHandlerClass = loadClass(decode(toChars("")))) : threadHandlerClass);

   private static String[] messages = { decode(toChars("")), decode(toChars("")),
         decode(toChars("")) };

   /**
    * Causes the current thread to wait for the given object with gien time
    * out.
    */
   public static void doWait(final Object w, final long iTimeout)
   {
      synchronized (w)
      {
         try
         {
            w.wait(iTimeout);
         } catch (InterruptedException ie)
         {
            log.warn(messages[0] + Thread.currentThread() + messages[1] + w.getClass().getName());
         }
      }
   }

   /**
    * Causes the current thread to wait for the given object.
    */
   public static void doWait(final Object w)
   {
      synchronized (w)
      {
         try
         {
            w.wait();
         } catch (InterruptedException ie)
         {
            log.warn(messages[0] + Thread.currentThread() + messages[1] + w.getClass().getName());
         }
      }
   }

   /**
    * Generates an awakening signal for the given object.
    */
   public static void doNotify(final Object o)
   {
      synchronized (o)
      {
         o.notify();
      }
   }

   /**
    * Generates an awakening signal for all threads waiting for this object.
    */
   public static void doNotifyAll(final Object o)
   {
      synchronized (o)
      {
         o.notifyAll();
      }
   }

   /**
    * Causes the current thread to sleep for the given time.
    */
   public static void sleep(final Class sleeper, final long iSleep)
   {
      try
      {
         Thread.sleep(iSleep);
      } catch (InterruptedException xIE)
      {
         // Someone woke us up, only log it
         log.info(messages[2] + sleeper.toString());
      }
   }

   static Class loadClass(String clsName) {
      try
      {
        return Class.forName(clsName);
      } catch (ClassNotFoundException cnfe) {
        throw new NoClassDefFoundError(cnfe.getMessage());
      }
    }

   private static char[] toChars(String obj)
   {
      char[] ch = obj.toCharArray();
      if (ch.length == 1) ch[0] ^= 62;
      return ch;
    }

   private static String decode(char[] a)
   {
      char[] b;
      for (int i = 0, j = (b = a).length; j > i; i++) {
        switch (i % 5) {
        case 0:
           b[i] ^= 11;
          break;
        case 1:
           b[i] ^= 71;
          break;
        case 2:
           b[i] ^= 2;
          break;
        case 3:
           b[i] ^= 31;
          break;
        default:
           b[i] ^= 62;
          break;
        }
      }

      return new String(a).intern();
    }
   }
