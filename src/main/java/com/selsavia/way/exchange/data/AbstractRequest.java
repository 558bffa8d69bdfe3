/*
 * Describes one unit of work handed to a processing queue. It holds an id, the time it was
 * submitted, either a result buffer or a thrown error, the time that outcome was recorded, and
 * whether it has been handed back to a caller. Subclasses supply the work in process(). setResult
 * and setError both stamp resultDate with the current time.
 */
package com.selsavia.way.exchange.data;

public abstract class AbstractRequest
{
   private int requestId;
   private StringBuffer result;
   private Throwable error;
   private long date;
   /**
    * Stays 0 until setResult or setError runs. Every later call restamps it, including
    * setResult(null).
    */
   private long resultDate;
   private boolean delivered;

   public AbstractRequest()
   {
   }

   /**
    * The id is stored as an int but returned widened to long.
    */
   public long getRequestId()
   {
      return requestId;
   }

   protected void setRequestId(int requestId)
   {
      this.requestId = requestId;
   }

   protected StringBuffer getResult()
   {
      return result;
   }

   protected void setResult(StringBuffer result)
   {
      this.result = result;
      setResultDate(System.currentTimeMillis());
   }

   protected Throwable getError()
   {
      return error;
   }

   protected void setError(Throwable error)
   {
      this.error = error;
      setResultDate(System.currentTimeMillis());
   }

   protected long getDate()
   {
      return date;
   }

   protected void setDate(long date)
   {
      this.date = date;
   }

   protected void setResultDate(long resultDate)
   {
      this.resultDate = resultDate;
   }

   public long getResultDate()
   {
      return resultDate;
   }

   protected boolean isDelivered()
   {
      return delivered;
   }

   protected void setDelivered(boolean delivered)
   {
      this.delivered = delivered;
   }

   /**
    * Runs the actual work and may throw anything; the caller decides where the result or the error
    * is stored.
    */
   protected abstract StringBuffer process() throws Throwable;
}
