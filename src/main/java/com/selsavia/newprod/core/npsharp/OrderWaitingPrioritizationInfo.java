package com.selsavia.newprod.core.npsharp;

import com.selsavia.arch.util.xml.XMLString;

/**
 * Data object for orders to be prioritized
 */
public class OrderWaitingPrioritizationInfo {
   int seqNo;
   int major;
   int remPod;
   String orderArea;
   long totalTime;
   String routes;

   public OrderWaitingPrioritizationInfo(
      final int sequenceNumber,
      final int majorSeq,
      final int remainingOrderToDisplay,
      final String orderAreaName,
      final long totalFulfillTime,
      final String routeNames
   ) {
      this.seqNo = sequenceNumber;
      this.major = majorSeq;
      this.remPod = remainingOrderToDisplay;
      this.orderArea = orderAreaName;
      this.totalTime = totalFulfillTime;
      this.routes = routeNames;
   }

   /**
    * Obtain the order area name.
    * @return value set in @param orderAreaName in the constructor
    */
   public String getOrderArea() {
      return orderArea;
   }

   /**
    * Obtain the route names
    * @return value set in @param routeNames in the constructor
    */
   public String getRoutes() {
      return routes;
   }
   
   public XMLString toXML() {
      XMLString xml = new XMLString(false);
      xml.addTagDontClose(attrNames[1]);
      
      xml.addAttribute(attrNames[3], seqNo);
      xml.addAttribute(attrNames[6], major);
      xml.addAttribute(attrNames[0], remPod);
      xml.addAttribute(attrNames[2], orderArea);
      xml.addAttribute(attrNames[5], totalTime);
      xml.addAttribute(attrNames[4], routes);
      
      xml.closeTag();
      
      return xml;
   }
   
   private static String[] attrNames = {
      toText(toChars("")),
      toText(toChars("")),
       toText(toChars("")),
       toText(toChars("")),
       toText(toChars("")),
       toText(toChars("")),
       toText(toChars("")),
   };
   
   private static char[] toChars(String str) {
      char[] chars = str.toCharArray();
      if (chars.length == 1)
         chars[0] ^= (char)0x16;
      return chars;
   }
   
   // Decodes an obfuscated string with a rotating XOR key
   private static String toText(char[] c) {
      final char[] XOR = new char[] { 0x14, 0x6b, 0x65, 0x6b, 0x16 };
      int end = c.length;
      for (int i = 0; i < end; i++)
         c[i] = (char) (c[i] ^ XOR[i %5]);
      return new String(c).intern();
   }

}
