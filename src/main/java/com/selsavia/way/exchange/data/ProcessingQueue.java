/*
 * Singleton queue that runs requests on a background thread and keeps their outcomes for polling
 * by id. addRequest assigns the next id, puts the request on a POSChannel and records it in a map.
 * The daemon Processor takes requests off the channel, runs process() and stores the result or
 * error on the request. Callers then use isValid, isDelivered and getRequestResult with the id.
 * The map is guarded by synchronizing on it, and an entry is dropped once its outcome has been
 * recorded for at least TIMEOUT milliseconds (300000, five minutes).
 */
package com.selsavia.way.exchange.data;

import com.selsavia.arch.util.channel.POSChannel;
import com.selsavia.arch.util.singleton.AbstractDestroyableSingleton;
import com.selsavia.arch.util.thread.AbstractPosThread;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class ProcessingQueue extends AbstractDestroyableSingleton
{
   private static final Log LOG = LogFactory.getLog(ProcessingQueue.class);
   private static ProcessingQueue instance = new ProcessingQueue();
   /**
    * Used both as the channel wait limit and as the age at which finished entries are removed.
    */
   private static final int TIMEOUT = 300000;

   private final POSChannel queue = new POSChannel(AbstractRequest.class);
   private final Map requests = new HashMap();
   private final Processor processor;
   /**
    * Starts at 0, so the first id is 1. It is only changed under the instance lock held by
    * addRequest, and wraps to negative after Integer.MAX_VALUE.
    */
   private int requestCounter = 0;

   private ProcessingQueue()
   {
      processor = new Processor(this);
      processor.start();
   }

   public synchronized int addRequest(AbstractRequest request)
   {
      int requestId;
      requestId = ++requestCounter;
      request.setRequestId(requestId);
      request.setDate(System.currentTimeMillis());
      try
      {
         // The channel is filled before the map. If put fails, an Error is thrown and the request
         // is never recorded, so its id never becomes valid.
         queue.put(request);
      }
      catch (Exception e)
      {
         throw new Error(strings[1], e);
      }
      synchronized (requests)
      {
         requests.put(new Integer(requestId), request);
      }
      return requestId;
   }

   public boolean isValid(int requestId)
   {
      synchronized (requests)
      {
         return requests.containsKey(new Integer(requestId));
      }
   }

   public boolean isDelivered(int requestId)
   {
      synchronized (requests)
      {
         Integer requestKey = new Integer(requestId);
         AbstractRequest request = (AbstractRequest) requests.get(requestKey);

         if (request != null)
         {
            return request.isDelivered();
         }
         else
         {
            return false;
         }
      }
   }

   /**
    * Returns null when the id is unknown or the request has not finished. A stored error is
    * rethrown on every call because it is never cleared. A result is handed out once: it is then
    * cleared, so later calls return null. Clearing it through setResult(null) restamps resultDate,
    * which restarts the removal window from the moment of delivery.
    */
   public StringBuffer getRequestResult(int requestId) throws Throwable
   {
      synchronized (requests)
      {
         Integer requestKey = new Integer(requestId);
         AbstractRequest request = (AbstractRequest) requests.get(requestKey);
         StringBuffer result = null;

         if (request != null)
         {
            Throwable error = request.getError();

            if (error != null)
            {
               request.setDelivered(true);
               throw error;
            }
            else
            {
               result = request.getResult();
            }

            if (result != null)
            {
               request.setDelivered(true);
               request.setResult(null);
            }
         }

         return result;
      }
   }

   public static ProcessingQueue getInstance()
   {
      return instance;
   }

   /**
    * Stopping only clears the flag, so the old thread exits after its current wait returns, which
    * can take up to TIMEOUT. The new instance has its own thread, channel, empty map and a counter
    * restarted at 0.
    */
   public void destroySingleton()
   {
      processor.stopThread();
      instance = new ProcessingQueue();
   }

   private static char[] decodeChars(String encoded)
   {
      char[] chars = encoded.toCharArray();

      if (chars.length == 1)
      {
         chars[0] ^= 24;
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
               key = 5;
               break;

            case 2:
               key = 82;
               break;

            case 3:
               key = 87;
               break;

            case 4:
               key = 24;
               break;

            default:
               key = 26;
               break;
         }

         chars[index] = (char) (chars[index] ^ key);
      }

      return (new String(chars)).intern();
   }

   /**
    * Static fields initialize in textual order, so this array is still null while the constructor
    * runs for instance; the constructor must not read it.
    */
   private static String[] strings = { decodeString(decodeChars("") ),

      decodeString(decodeChars("") ) };

   /**
    * Daemon worker loop. It runs one request per pass and then sweeps expired entries from the
    * owner's map.
    */
   private static final class Processor extends AbstractPosThread
   {
      private boolean running;
      private final ProcessingQueue owner;

      public Processor(ProcessingQueue owner)
      {
         super(strings[0], true);
         this.owner = owner;
         running = true;
         // As a daemon, the thread does not keep the JVM running.
         super.setDaemon(true);
      }

      public void run()
      {
         while (running)
         {
            try
            {
               AbstractRequest request = (AbstractRequest) owner.queue.getNext(TIMEOUT);

               // A null from getNext is skipped, but the sweep below still runs on that pass.
               if (request != null)
               {
                  try
                  {
                     LOG.info(strings[2] + request.getRequestId() );
                     StringBuffer result = null;
                     result = request.process();
                     request.setResult(result);
                     LOG.info(strings[5] + request.getRequestId() );
                  }
                  catch (Throwable error)
                  {
                     // Any throwable from process is stored on the request so the caller receives
                     // it from getRequestResult; the loop keeps running.
                     request.setError(error);
                     LOG.warn(strings[1] + request.getRequestId() + strings[4] + error + "");
                  }
               }

               // The isEmpty check, made without the lock, only skips the sweep. The locked pass
               // below is what decides removals.
               if (running && !owner.requests.isEmpty())
               {
                  synchronized (owner.requests)
                  {
                     // drop requests whose result has been waiting longer than the timeout
                     Iterator values = owner.requests.values().iterator();

                     while (values.hasNext())
                     {
                        AbstractRequest pendingRequest = (AbstractRequest) values.next();
                        long resultDate = pendingRequest.getResultDate();
                        long currentTime = System.currentTimeMillis();

                        // Requests still queued or running have resultDate 0 and are kept. For
                        // example, an outcome stamped at t=1000 is removed by the first sweep at
                        // or after t=301000.
                        if ((resultDate > 0) && (currentTime - resultDate >= TIMEOUT))
                        {
                           values.remove();
                        }
                     }
                  }
               }
            }
            catch (InterruptedException e)
            {
               // woken up while waiting; poll again
            }
            catch (Throwable error)
            {
               // Any other failure is logged with the thread name, and the loop continues while
               // running is true.
               LOG.error(strings[3] + getName(), error);
            }
         }
      }

      public void stopThread()
      {
         running = false;
      }

      private static char[] decodeChars(String encoded)
      {
         char[] chars = encoded.toCharArray();

         if (chars.length == 1)
         {
            chars[0] ^= 98;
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
                  key = 26;
                  break;

               case 2:
                  key = 120;
                  break;

               case 3:
                  key = 30;
                  break;

               case 4:
                  key = 98;
                  break;

               default:
                  key = 86;
                  break;
            }

            chars[index] = (char) (chars[index] ^ key);
         }

         return (new String(chars)).intern();
      }

      private static String[] strings = { decodeString(decodeChars("") ),

         decodeString(decodeChars("") ),

         decodeString(decodeChars("") ),

         decodeString(decodeChars("") ),

         decodeString(decodeChars("") ),

         decodeString(decodeChars("") ) };
   }
}
