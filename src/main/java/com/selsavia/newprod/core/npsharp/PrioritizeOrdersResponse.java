/*
 * Parses a prioritize-orders response into a PrioritizeOrdersResponse that holds an array of
 * PrioritizedOrder. fromXML passes the text to LightXmlParser with a
 * PrioritizeOrdersResponseXmlHandler. That handler creates the response when its outer element
 * starts and hands each orders element to a new OrdersXmlHandler. Its child method stores a
 * PrioritizedOrder[] result for that element, which is the type OrdersXmlHandler.end builds.
 * Element and attribute names are computed at class load by each handler's own toChars and toText.
 */
package com.selsavia.newprod.core.npsharp;

import com.selsavia.arch.util.xml.DefaultLightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the response of NPSharp to a &quot;prioritize orders&quot; request.
 */
public class PrioritizeOrdersResponse {
   
   /**
    * Stays null unless child stores an array, for example when no prioritized-orders element is
    * present.
    */
   private PrioritizedOrder[] orders = null;
   
   /**
    * Private, so instances are created only inside this class; the handler's start method is where
    * that happens.
    */
   private PrioritizeOrdersResponse() {
   }
   
   /**
    * 
    * @param orders
    */
   public void setOrders(PrioritizedOrder[] orders) {
      this.orders = orders;      
   }

   /**
    * 
    * @return PrioritizedOrder[]
    */
   public PrioritizedOrder[] getOrders() {
      return orders;
   }
   
   public static PrioritizeOrdersResponse fromXML(String response) throws IOException, LightXmlParser.XMLFormatException {
      // The handler's end returns its response field. That field is null if start never saw the
      // outer element name.
      return (PrioritizeOrdersResponse) LightXmlParser.parse(response, new PrioritizeOrdersResponseXmlHandler());
   }
   
   // helper XML handler classes
   
   private static class PrioritizeOrdersResponseXmlHandler extends DefaultLightXmlHandler {
      /**
       * These names use the outer handler's toChars and toText with the 'H', '*', 'r', 'd', 't'
       * key.
       */
      private static final String PRIORITIZE_ORDERS_RESPONSE_ELEMENT = toText(toChars(""));
      private static final String PRIORITIZED_ORDERS_ELEMENT = toText(toChars(""));
      
      /**
       * Set in start, and child dereferences it, so the outer element must start before any orders
       * child is reported.
       */
      private PrioritizeOrdersResponse response = null;
      
      public void start(String elementName, LightXmlParser.Attributes attributes){
         if( elementName != null && elementName.equals( PRIORITIZE_ORDERS_RESPONSE_ELEMENT )) {
            this.response = new PrioritizeOrdersResponse();
         }
      }
      
      /**
       * tagName is used without a null check, unlike elementName in start.
       */
      public void child(String tagName, Object result) {
         if (tagName.equals(PRIORITIZED_ORDERS_ELEMENT)) {
            this.response.setOrders((PrioritizedOrder[])result);
         }
      }

      public LightXmlHandler handlerFor(String elementName) {
         // Returning this for the outer element keeps one instance, so start, child and end all
         // see the same response. Each orders element gets a fresh OrdersXmlHandler with its own
         // list, and any other name gets null.
         if( elementName.equals( PRIORITIZE_ORDERS_RESPONSE_ELEMENT )) return this;
         if( elementName.equals(PRIORITIZED_ORDERS_ELEMENT ))      return new OrdersXmlHandler( this );
         return null;
      }
      
      public Object end(String elementName) {
        // Returns the response whatever elementName is passed.
        return this.response;
      }
      
      private static class OrdersXmlHandler extends DefaultLightXmlHandler {
         private static String ORDERS_ELEMENT;
         private static final String PRIORITIZED_ORDER_ELEMENT;
         private static final String SEQ_NO_ATTRIBUTE;
         private static final String MAJOR_ATTRIBUTE;
         private static final String REMPOD_ATTRIBUTE;
         private static final String ORDER_AREA_ATTRIBUTE;
         private static final String ROUTES_ATTRIBUTE;
         private static final String REROUTING_INFO_ATTRIBUTE;

         static {
            // Runs when OrdersXmlHandler loads. The unqualified calls resolve to this nested
            // class's own toChars and toText, not the outer handler's.
            ORDERS_ELEMENT = toText(toChars(""));
            PRIORITIZED_ORDER_ELEMENT = toText(toChars(""));
            SEQ_NO_ATTRIBUTE = toText(toChars(""));
            MAJOR_ATTRIBUTE = toText(toChars(""));
            REMPOD_ATTRIBUTE = toText(toChars(""));
            ORDER_AREA_ATTRIBUTE = toText(toChars(""));
            ROUTES_ATTRIBUTE = toText(toChars(""));
            REROUTING_INFO_ATTRIBUTE = toText(toChars(""));
         }
                  
         /**
          * One list per handler instance, filled by value in the order elements arrive.
          */
         private List orders;
         private final PrioritizeOrdersResponseXmlHandler parent;
         
         private OrdersXmlHandler(PrioritizeOrdersResponseXmlHandler parent){
            this.parent = parent;
            this.orders = new ArrayList();
         }
         
         /**
          * Only prioritized order elements are read. Missing numeric attributes fall back to -1
          * and missing text attributes fall back to an empty string.
          */
         public void value(String elementName, LightXmlParser.Attributes attributeMap, char[] value, int start, int length) {                        
            if ((elementName != null) && elementName.equals(PRIORITIZED_ORDER_ELEMENT)) {
               int seqNo = toInt(attributeMap, SEQ_NO_ATTRIBUTE, -1);
               int major = toInt(attributeMap, MAJOR_ATTRIBUTE, -1);
               int remPod = toInt(attributeMap, REMPOD_ATTRIBUTE, -1);
               String orderArea = toStr(attributeMap, ORDER_AREA_ATTRIBUTE, "");
               String routes = toStr(attributeMap, ROUTES_ATTRIBUTE, "");
               String reroutingInfo = toStr(attributeMap, REROUTING_INFO_ATTRIBUTE, "");
               
               // An order is kept only if its seqNo is not -1. A missing seqNo is dropped, and so
               // is an explicit -1, while seqNo 12 with major -1 is kept.
               if (seqNo != -1) {
                  PrioritizedOrder order = new PrioritizedOrder(seqNo,major,remPod,orderArea,routes,reroutingInfo);
                  this.orders.add(order);
               }
            }
         }
         
         public Object end(String elementName) {
            // For the orders element, the list is copied into an array sized to the list, in
            // arrival order. Other names defer to the superclass end.
            if (elementName.equals(ORDERS_ELEMENT)) {
               //convert list to array and return
               PrioritizedOrder[] ordersArray = (PrioritizedOrder[])this.orders.toArray(new PrioritizedOrder[this.orders.size()]);
               return ordersArray;
            }
            return super.end( elementName );
         }
         
         private static char[] toChars(String str) {
            char[] chars = str.toCharArray();
            if (chars.length == 1)
               chars[0] ^= (char)'\u005d';
            return chars;
         }
         
         // Decodes an obfuscated string with a rotating XOR key
         private static String toText(char[] c) {
            // The key is reused in a cycle through i % 5, so index 5 reuses XOR[0].
            final char[] XOR = new char[] { '\u0063', '\u0068', '\u001f', '\u0059', '\u005d' };
            int end = c.length;
            for (int i = 0; i < end; i++)
               c[i] = (char) (c[i] ^ XOR[i %5]);
            return new String(c).intern();
         }
      } //OrdersXmlHandler
      
      private static char[] toChars(String str) {
         char[] chars = str.toCharArray();
         if (chars.length == 1)
            chars[0] ^= '\u0074';
         return chars;
      }
      // Decodes an obfuscated string with a rotating XOR key
      private static String toText(char[] c) {
         // Same cycling scheme as the nested handler's toText, but with this handler's own
         // five-entry key.
         final char[] XOR = new char[] { 'H', '*', 'r', 'd', 't' };
         int end = c.length;
         for (int i = 0; i < end; i++)
            c[i] = (char) (c[i] ^ XOR[i %5]);
         return new String(c).intern();
      }
   } //PrioritizeOrdersResponseXmlHandler
   
}
