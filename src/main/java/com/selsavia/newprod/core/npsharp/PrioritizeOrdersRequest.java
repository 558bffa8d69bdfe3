/*
 * Builds the XML body of a prioritize-orders request. The constructor keeps three arrays: waiting
 * orders, order areas and routed areas. toXML wraps one outer element around three child sections,
 * and each section holds the toXML output of one array's items in array order. Element names come
 * from attrNames, which is filled at class load through toChars and toText.
 */
package com.selsavia.newprod.core.npsharp;

import com.selsavia.arch.util.xml.XMLString;

public class PrioritizeOrdersRequest {
   private OrderWaitingPrioritizationInfo[] waitingOrders;
   private OrderAreaInfo[] orderAreas;
   private RoutedAreaInfo[] routedAreas;
   
   public PrioritizeOrdersRequest(OrderWaitingPrioritizationInfo[] waitingOrders, OrderAreaInfo[] orderAreas, RoutedAreaInfo[] routedAreas){
      this.waitingOrders = waitingOrders;
      this.orderAreas = orderAreas;
      this.routedAreas = routedAreas;      
   }
   
   /**
    * Sections are written in a fixed order inside the outer attrNames[1] element: waiting orders
    * under attrNames[2], order areas under attrNames[3], then routed areas under attrNames[0].
    * Each inner closeTag ends its section before the next one opens, and the last one ends the
    * outer element. An empty array gives an empty section, and a null array throws
    * NullPointerException at its length check.
    */
   public XMLString toXML() {
      XMLString xml = new XMLString(false);
      xml.addTagDontClose(attrNames[1]);
      
      xml.addTagDontClose(attrNames[2]);
      for(int i=0; i < waitingOrders.length; i++)
         xml.addXML(waitingOrders[i].toXML().toString());
      xml.closeTag();
      
      xml.addTagDontClose(attrNames[3]);
      for(int i=0; i < orderAreas.length; i++)
         xml.addXML(orderAreas[i].toXML().toString());
      xml.closeTag();
      
      xml.addTagDontClose(attrNames[0]);
      for(int i=0; i < routedAreas.length; i++)
         xml.addXML(routedAreas[i].toXML().toString());
      xml.closeTag();
      
      xml.closeTag();
      
      return xml;
   }
   
   private static String[] attrNames = {
       toText(toChars("")),
       toText(toChars("")),
       toText(toChars("")),
       toText(toChars("")),
   };
   
   private static char[] toChars(String str) {
      char[] chars = str.toCharArray();
      // A one-character input has its character XORed with 0x9 before toText runs. Input of any
      // other length passes through unchanged.
      if (chars.length == 1)
         chars[0] ^= (char)0x9;
      return chars;
   }
   
   // Decodes an obfuscated string with a rotating XOR key
   private static String toText(char[] c) {
      final char[] XOR = new char[] { 0x70, 0x4d, 0xc, 0x7, 0x9 };
      int end = c.length;
      for (int i = 0; i < end; i++)
         c[i] = (char) (c[i] ^ XOR[i %5]);
      return new String(c).intern();
   }

}
