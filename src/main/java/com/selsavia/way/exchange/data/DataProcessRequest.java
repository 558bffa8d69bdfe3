/*
 * Carries a data type, point-of-sale list, pod types, business date and time. process() forwards
 * all five unchanged to the WayDataRequestor singleton's requestData and returns its buffer. The
 * arrays are kept and returned as the same references that were passed in.
 */
package com.selsavia.way.exchange.data;

public class DataProcessRequest extends AbstractRequest
{
   private int dataType;
   private String[] posList;
   private Integer[] podType;
   private String businessDate;
   private String time;

   public DataProcessRequest(int dataType, String[] posList,
      Integer[] podType, String businessDate, String time)
   {
      this.dataType = dataType;
      this.posList = posList;
      this.podType = podType;
      this.businessDate = businessDate;
      this.time = time;
   }

   public String getBusinessDate()
   {
      return businessDate;
   }

   public int getDataType()
   {
      return dataType;
   }

   public Integer[] getPodType()
   {
      return podType;
   }

   public String[] getPosList()
   {
      return posList;
   }

   public String getTime()
   {
      return time;
   }

   /**
    * Each getter is read at call time, so the values used are the ones held when the queue runs
    * this request.
    */
   protected StringBuffer process() throws Throwable
   {
      return WayDataRequestor.getInstance().requestData(getDataType(),
         getPosList(), getPodType(), getBusinessDate(),
         getTime());
   }
}
