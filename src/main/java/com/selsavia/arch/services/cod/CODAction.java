/*
 * Registers this object with CommManager as the message handler for the controller's service key,
 * so display messages reach the controller, and removes that handler again in release.
 * processDisplay turns the message payload from UTF-8 bytes into text, passes it to the
 * controller's display method and answers with a success reply. The constructor reads the service
 * key at once, so the controller's service must already be set when the action is built.
 */
package com.selsavia.arch.services.cod;

import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.util.utf.UTF8Converter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CODAction
{
   /**
    * The logger's class is looked up by name through loadClass and stored in codActionClass before
    * it is passed on.
    */
   private static final Log LOG = LogFactory.getLog( CODAction.codActionClass == null ? ( CODAction.codActionClass = CODAction.loadClass( CODAction.decode( CODAction.prepare( "" ) ) ) ) : CODAction.codActionClass );
   private final CODController controller;
   private static String[] strings = { CODAction.decode( CODAction.prepare( "" ) ),
         CODAction.decode( CODAction.prepare( "" ) ),
         CODAction.decode( CODAction.prepare( "" ) ) };
   
   public CODAction( CODController aController )
   {
      this.controller = aController;
      String serviceKey = this.controller.getServiceKey();
      System.out.println( CODAction.strings[0] + serviceKey );
      try
      {
         // A registration failure is logged as fatal and not rethrown, so the constructor still
         // completes even when no handler was registered.
         CommManager.addMessageHandler( serviceKey , 51100 , this , CODAction.strings[2] );
      }
      catch( Throwable e )
      {
         CODAction.LOG.fatal( CODAction.strings[1] , e );
      }
   }
   
   public void release()
   {
      // Removal uses the same key as registration, read again from the controller.
      CommManager.removeMessageHandler( this.controller.getServiceKey() );
   }
   
   public CommMessage processDisplay( CommMessage incomingMessage ) throws MessagingException
   {
      String displayXML = UTF8Converter.utf8ToString( incomingMessage.getPayload() );
      this.controller.display( displayXML );
      // The controller's display catches failures for each device itself, so this reply reports
      // success even when a device did not show the view.
      return incomingMessage.replySuccessfully();
   }
   
   /**
    * Turns the checked ClassNotFoundException into an error, so it can be called from a static
    * field initializer.
    */
   static Class loadClass( String className )
   {
      try
      {
         return Class.forName( className );
      }
      catch( ClassNotFoundException e )
      {
         throw new NoClassDefFoundError( e.getMessage() );
      }
   }
   
   // First step of restoring an obfuscated string literal
   private static char[] prepare( String text )
   {
      // Only a one-character input is changed, by XOR with a fixed value; input of any other
      // length passes through unchanged.
      char[] chars = text.toCharArray();
      if( chars.length == 1 )
      {
         chars[0] ^= 0x6c;
      }
      return chars;
   }
   
   // Second step: XORs each character with a repeating five-value key
   private static String decode( char[] chars )
   {
      // The key repeats every five positions: the character at index 7 uses key 7 % 5 = 2, which
      // is 122. intern returns the shared canonical instance of the result.
      for( int i = 0; i < chars.length; i++ )
      {
         int key;
         switch( i % 5 )
         {
            case 0:
               key = 27;
               break;
            case 1:
               key = 67;
               break;
            case 2:
               key = 122;
               break;
            case 3:
               key = 19;
               break;
            default:
               key = 108;
               break;
         }
         chars[i] = (char)( chars[i] ^ key );
      }
      return new String( chars ).intern();
   }
   
   /**
    * Holds the class that loadClass found for the logger.
    */
   static Class codActionClass;
}
