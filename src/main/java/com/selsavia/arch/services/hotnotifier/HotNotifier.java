/*
 * Relays resource-locator multicast updates to servers. resourceLocatorUpdated puts messages whose
 * command is 1 into a POSChannel. runService takes them off in its own loop, waiting up to a
 * second each time, and builds a string array from the first recipient's IP and port followed by
 * recipient service IDs. It sends that array with the message's raw buffer to servers of a
 * resource group through CommManager and logs each result. onInitialize must run first, since it
 * creates the channel and sets running; onFinalize clears running so the loop stops, and wakes
 * threads waiting on the channel.
 */
package com.selsavia.arch.services.hotnotifier;

import com.selsavia.arch.config.wrappers.services.Service;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.loader.AbstractService;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.messaging.IMulticastListener;
import com.selsavia.arch.messaging.MultiCastMessage;
import com.selsavia.arch.messaging.ResourceDescriptor;
import com.selsavia.arch.messaging.ResourceLocator;
import com.selsavia.arch.update.UpdaterUtil;
import com.selsavia.arch.util.channel.POSChannel;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HotNotifier extends AbstractService implements IMulticastListener
{
   private static final Log LOG = LogFactory.getLog( HotNotifier.hotNotifierClass == null ? ( HotNotifier.hotNotifierClass = HotNotifier.loadClass( HotNotifier.decode( HotNotifier.prepare( "" ) ) ) ) : HotNotifier.hotNotifierClass );
   private String serviceKey;
   private POSChannel channel;
   /**
    * Controls the loop in runService; set in onInitialize and cleared in onFinalize.
    */
   private boolean running;
   private static String[] strings = { HotNotifier.decode( HotNotifier.prepare( "" ) ),
         HotNotifier.decode( HotNotifier.prepare( "" ) ),
         HotNotifier.decode( HotNotifier.prepare( "" ) ),
         HotNotifier.decode( HotNotifier.prepare( "" ) ) };
   
   public void onFinalize() throws Exception
   {
      boolean bool = HotNotifier.flag;
      this.running = false;
      // notifyAll may only be called while holding the channel's monitor, otherwise it throws
      // IllegalMonitorStateException; it wakes any thread waiting on that monitor.
      synchronized( this.channel )
      {
         this.channel.notifyAll();
      }
      if( RecoverableException.counter != 0 )
      {
         HotNotifier.flag = !bool;
      }
   }
   
   public boolean onInitialize( Service aService )
   {
      boolean bool = HotNotifier.flag;
      this.serviceKey = aService.getKey();
      // The channel is built with a Class object that is looked up by name once and stored in
      // multiCastMessageClass.
      this.channel = new POSChannel( ( HotNotifier.multiCastMessageClass == null ? ( HotNotifier.multiCastMessageClass = HotNotifier.loadClass( HotNotifier.strings[0] ) ) : HotNotifier.multiCastMessageClass ) );
      this.running = true;
      // Registering after the channel exists and running is set means a callback that arrives at
      // once already has a queue to put into.
      ResourceLocator.getInstance().addMulticastListener( this );
      if( bool )
      {
         int n = RecoverableException.counter;
         ++n;
         RecoverableException.counter = n;
      }
      return true;
   }
   
   public void runService() throws Exception
   {
      boolean bool = HotNotifier.flag;
      // The service reports ready before it sends the alive message and starts draining the queue.
      this.ready();
      ResourceLocator.getInstance().sendLocalMembersAliveMessage();
      while( this.running )
      {
         final MultiCastMessage message = (MultiCastMessage)this.channel.getNext( 1000 );
         // A null result, as returned when the wait ends with no message, goes straight back to
         // the running check.
         if( message == null )
         {
            continue;
         }
         try
         {
            List recipients = message.getResourcesMessageBody();
            // Messages without recipients are skipped, since the first recipient supplies the
            // address.
            if( recipients.size() <= 0 )
            {
               continue;
            }
            ResourceDescriptor peerDescriptor = (ResourceDescriptor)recipients.get( 0 );
            // Layout: slot 0 is the first recipient's IP, slot 1 its port as text, then service
            // IDs from slot 2 on; three recipients give an array of length 5 with IDs in slots 2
            // to 4, the first recipient's own ID included.
            String[] ips = new String[recipients.size() + 2];
            ips[0] = peerDescriptor.getIPAddress();
            ips[1] = peerDescriptor.getPort() + "";
            int index = 2;
            final Iterator iter = recipients.iterator();
            while( iter.hasNext() )
            {
               ips[index] = ((ResourceDescriptor)iter.next()).getServiceID();
               ++index;
               if( bool )
               {
                  break;
               }
            }
            // Each entry of the group list is cast to a String and used as the destination key.
            final List servers = ResourceLocator.getInstance().getResourcesByGroup( HotNotifier.strings[1] );
            Iterator iter2 = servers.iterator();
            while( iter2.hasNext() )
            {
               String serverKey = (String)iter2.next();
               try
               {
                  // Code 20101 is passed as given; the payload is the multicast message's raw
                  // buffer, and the ips array travels with it.
                  CommMessage commMessage = new CommMessage( this.serviceKey , serverKey , 20101 , ips , message.getBuffer() );
                  CommMessage reply = CommManager.send( commMessage );
                  if( reply.hasSucceeded() )
                  {
                     HotNotifier.LOG.info( serverKey + HotNotifier.strings[2] + UpdaterUtil.arrayToString( ips ) );
                  }
                  else
                  {
                     HotNotifier.LOG.info( serverKey + HotNotifier.strings[3] + UpdaterUtil.arrayToString( ips ) );
                  }
               }
               catch( Throwable ex )
               {
                  // A failed send to one server is printed and logged as a failure, then the loop
                  // moves on to the next server.
                  ex.printStackTrace( System.out );
                  HotNotifier.LOG.info( serverKey + HotNotifier.strings[3] + UpdaterUtil.arrayToString( ips ) );
                  if( bool )
                  {
                     break;
                  }
               }
               if( bool )
               {
                  break;
               }
            }
            continue;
         }
         catch( Throwable ex )
         {
            // Any other failure while handling a message, such as a failed cast of a list entry,
            // is printed and the loop waits for the next message.
            ex.printStackTrace( System.out );
            if( bool )
            {
               break;
            }
            continue;
         }
      }
   }
   
   public void resourceLocatorUpdated( final MultiCastMessage message )
   {
      try
      {
         // Only command 1 is queued; other commands are dropped, and any exception is printed
         // instead of being passed back to the caller of the listener.
         if( message.getCommand() == 1 )
         {
            this.channel.put( message );
         }
      }
      catch( Throwable ex )
      {
         ex.printStackTrace( System.out );
      }
   }
   
   /**
    * Panic warnings are ignored.
    */
   public void panicWarning( final MultiCastMessage message )
   {
   }
   
   /**
    * Unknown commands are ignored.
    */
   public void unknownCommandReceived( final MultiCastMessage message )
   {
   }
   
   /**
    * Turns the checked ClassNotFoundException into an error, so it can be called from static field
    * initializers.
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
         chars[0] ^= 0x1f;
      }
      return chars;
   }
   
   // Second step: XORs each character with a repeating five-value key
   private static String decode( char[] chars )
   {
      // The key cycles every five positions: index 9 uses 9 % 5 = 4, which is key 31. The result
      // is interned.
      for( int i = 0; i < chars.length; i++ )
      {
         int key;
         switch( i % 5 )
         {
            case 0:
               key = 90;
               break;
            case 1:
               key = 75;
               break;
            case 2:
               key = 18;
               break;
            case 3:
               key = 122;
               break;
            default:
               key = 31;
               break;
         }
         chars[i] = (char)( chars[i] ^ key );
      }
      return new String( chars ).intern();
   }
   
   /**
    * Holds the class that loadClass found for the logger.
    */
   static Class hotNotifierClass;
   /**
    * Holds the class passed to the POSChannel constructor, looked up on the first onInitialize.
    */
   static Class multiCastMessageClass;
   public static boolean flag;
}
