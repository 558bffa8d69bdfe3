package com.selsavia.newprod.core.npsharp;

/**
 * Class to represent a prioritized order 
 */
public class PrioritizedOrder {
   private int seqNo;
   private int major;
   private int remPod;
   private String orderArea;
   private String routes;
   private String reroutingInfo;
   
   public PrioritizedOrder(int seqNo, int major, int remPod, String orderArea, String routes, String reroutingInfo){
      this.seqNo = seqNo;
      this.major = major;
      this.remPod = remPod;
      this.orderArea = orderArea;
      this.routes = routes;
      this.reroutingInfo = reroutingInfo;
   }
   
   /**
    * Obtain the sequence number of the order
    * @return the value set in the @param seqNo in the constructor
    */
   public int getSeqNo(){
      return seqNo;
   }
   
   /**
    * Obtain the Major sequence of the order.
    * @return the value set in the @param major in the constructor 
    */
   public int getMajor(){
      return major;
   }

   /**
    * Obtain the remPod value of this order.
    * @return the value set in the @param remPod in the constructor
    */
   public int getRemPod(){
      return remPod;
   }
   
   /**
    * Obtain the order area of the order
    * @return the value set in the @param orderArea in the constructor
    */
   public String getOrderArea(){
      return orderArea;
   }
   
   /**
    * Obtain the routes that this order runs through
    * @return the value set in the @param routes in the constructor
    */
   public String getRoutes(){
      return routes;
   }
   
   /**
    * Obtain the rerouting information for the POS. This may be null
    */
   public String getReroutingInfo(){
      return reroutingInfo;
   }   
}
