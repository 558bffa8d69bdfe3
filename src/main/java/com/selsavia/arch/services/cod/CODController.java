/*
 * Service that drives customer display devices. onInitialize keeps the service configuration,
 * loads its adaptors, collects their COD drivers into a list and subscribes the service as a
 * resource with CommManager. runService then creates the CODAction that receives display messages,
 * and only then calls ready. display parses the incoming XML into a View through CODViewHandler,
 * serializes it again and sends the result to the collected devices, logging each device's failure
 * separately. onFinalize unsubscribes, releases the action and empties the list; every method that
 * reads the service key depends on onInitialize having set the service first.
 */
package com.selsavia.arch.services.cod;

import com.selsavia.arch.config.modulemanager.AdaptorManager;
import com.selsavia.arch.config.wrappers.services.Service;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.jpos.wrappers.COD;
import com.selsavia.arch.jpos.wrappers.DriverCollection;
import com.selsavia.arch.loader.Loader;
import com.selsavia.arch.loader.AbstractService;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.util.xml.LightXmlParser;
import com.selsavia.arch.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CODController extends AbstractService
{
   private static final Log LOG = LogFactory.getLog( CODController.codControllerClass == null ? ( CODController.codControllerClass = CODController.loadClass( CODController.decode( CODController.prepare( "" ) ) ) ) : CODController.codControllerClass );
   private Service service;
   private CODAction action;
   /**
    * Raw list of COD drivers filled by addDrivers; its entries are cast back to COD when read.
    */
   private List cods;
   private static String[] strings = { CODController.decode( CODController.prepare( "" ) ),
         CODController.decode( CODController.prepare( "" ) ),
         CODController.decode( CODController.prepare( "" ) ),
         CODController.decode( CODController.prepare( "" ) ),
         CODController.decode( CODController.prepare( "" ) ),
         CODController.decode( CODController.prepare( "" ) ),
         CODController.decode( CODController.prepare( "" ) ) };
   
   public CODController()
   {
      // Created here, so display finds an empty list, and sends nothing, before any drivers are
      // added.
      this.cods = new ArrayList();
   }
   
   public boolean onInitialize( Service aService )
   {
      try
      {
         CODController.LOG.trace( CODController.strings[5] + aService.getKey() + CODController.strings[6] );
         this.service = aService;
         // The service is stored before this call, so it stays set even when loading fails and the
         // method returns false.
         AdaptorManager adaptorsManager = Loader.getInstance().loadAdaptors( aService.getAdaptors() );
         this.addDrivers( adaptorsManager );
         // The service name must parse as an integer: a name of "7" gives 7, while a non-numeric
         // name throws NumberFormatException, which the catch below logs before returning false.
         CommManager.subscribeResource( this.service.getType() , Integer.parseInt( this.service.getName() ) , this.service.getUsedServices() );
         return true;
      }
      catch( Exception e )
      {
         CODController.LOG.fatal( CODController.strings[4] , e );
         return false;
      }
   }
   
   private void addDrivers( AdaptorManager adaptorsManager )
   {
      // Each COD name is looked up and its driver appended in iteration order; nothing here clears
      // the list, so a second initialize would append the drivers again.
      DriverCollection drivers = adaptorsManager.getDrivers();
      for( Iterator iter = drivers.getCODNames().iterator(); iter.hasNext(); )
      {
         String codName = (String)iter.next();
         COD cod = drivers.getCOD( codName );
         this.cods.add( cod );
         if( CODViewHandler._2_2 != 0 )
         {
            break;
         }
      }
   }
   
   public void runService() throws RecoverableException
   {
      System.out.println( CODController.strings[0] );
      // The action constructor reads the service key, so this needs onInitialize to have run;
      // creating it before ready puts the handler in place before the service reports itself
      // ready.
      this.action = new CODAction( this );
      this.ready();
   }
   
   public String getServiceKey()
   {
      // Throws NullPointerException if called before onInitialize has set the service.
      return this.service.getKey();
   }
   
   public void display( final String displayXML )
   {
      for( Iterator iter = this.cods.iterator(); iter.hasNext(); )
      {
         COD cod = (COD)iter.next();
         try
         {
            // Parsing happens inside the loop, so the same XML is parsed once per device and a bad
            // document is logged once for each device.
            LightXmlParser parser = new LightXmlParser( displayXML );
            CODViewHandler handler = new CODViewHandler();
            View view = (View)parser.parse( handler.newRootHandler() );
            String cxl = view.toXML().toString();
            // The device gets the serialized View, not the raw incoming XML.
            cod.display( cxl );
         }
         catch( Exception ex )
         {
            // A failure for one device is logged as a warning and the loop goes on to the next
            // device.
            CODController.LOG.warn( CODController.strings[3] , ex );
            if( CODViewHandler._2_2 != 0 )
            {
               break;
            }
         }
      }
   }
   
   public void onFinalize()
   {
      try
      {
         // A failed unsubscribe is only logged, so the action is still released and the list still
         // cleared.
         CommManager.unsubscribeResource( this.service.getKey() );
      }
      catch( MessagingException e )
      {
         CODController.LOG.error( CODController.strings[2] + this.service.getKey() + CODController.strings[1] , e );
      }
      // The action is null when runService never ran.
      if( this.action != null )
      {
         this.action.release();
      }
      // After clearing, a later display call sends nothing.
      this.cods.clear();
   }
   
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
         chars[0] ^= 0x3e;
      }
      return chars;
   }
   
   // Second step: XORs each character with a repeating five-value key
   private static String decode( char[] chars )
   {
      // The key cycles every five positions: index 6 uses 6 % 5 = 1, which is key 54. The result
      // is interned.
      for( int i = 0; i < chars.length; i++ )
      {
         int key;
         switch( i % 5 )
         {
            case 0:
               key = 104;
               break;
            case 1:
               key = 54;
               break;
            case 2:
               key = 113;
               break;
            case 3:
               key = 67;
               break;
            default:
               key = 62;
               break;
         }
         chars[i] = (char)( chars[i] ^ key );
      }
      return new String( chars ).intern();
   }
   
   /**
    * Holds the class that loadClass found for the logger.
    */
   static Class codControllerClass;
}
