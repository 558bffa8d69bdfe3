/*
 * Starts the POS application and holds its one controller instance. main turns the arguments into
 * a command-line request, and only when it is valid does it open the splash screen, set the
 * logging properties file and run a first database load. It then takes the first store service
 * whose type matches a fixed string, initializes the singleton with it, connects messaging,
 * finishes the load and flags StoreDB as loaded before the service runs. Any Throwable is logged
 * as fatal, and the splash screen is closed on every path.
 */
package com.selsavia.pos;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.services.Service;
import com.selsavia.arch.datatypes.ICommandLineRequest;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.loader.CommandLineRequest;
import com.selsavia.arch.loader.DatabaseLoader;
import com.selsavia.arch.loader.SplashController;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.util.logger.LogFormatter;
import com.selsavia.pos.core.controller.PosController;

import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Entry point and singleton controller of the POS application.
 */
public class NewPOS extends PosController {

   /**
    * Read once at the start of main; when nonzero, main increments RecoverableException.counter
    * after the splash screen closes.
    */
   public static int _11_2;

   /**
    * Each entry passes through both toChars overloads; main uses index 0 as the logger command
    * key, 1 as the startup message, 2 as the service type to match and 3 as the failure message.
    */
   private static String[] strings = { toChars(toChars("")), toChars(toChars("")), toChars(toChars("")),
         toChars(toChars("")) };

   /**
    * Built during class initialization after strings but before LOG is assigned, so the
    * constructor must not use LOG.
    */
   private static final NewPOS NEW_POS_APP = new NewPOS();
   private final static Log LOG = LogFactory.getLog(NewPOS.class);

   private NewPOS() {
      // Nobody else can invoke the constructor as to satisfy GoF for Singleton
      // pattern.
   }

   public static NewPOS getInstance() {
      return NEW_POS_APP;
   }

   public static void main(String[] args) {
      int marker = _11_2;
      // Written before LogFormatter is given its properties file, so it goes through whatever
      // logging setup exists at startup.
      LOG.fatal(strings[1]);
      try {
         final ICommandLineRequest cmdLineRequest = new CommandLineRequest(
               args);
         if (cmdLineRequest.isValid()) {
            SplashController.open();
            LogFormatter.setLoggerPropertiesFile(cmdLineRequest
                  .getCommand(strings[0]));
            // Step 0 - Initial database load
            final DatabaseLoader db_loader = new DatabaseLoader(
                  cmdLineRequest);
            // First load phase, run before any service is chosen; Step 3 calls load again with
            // another argument once the service and connection are up.
            db_loader.load(4);
            // Step 1 - Find the matching service
            for (Iterator iterator = StoreDB.getInstance().getServices()
                  .getService().values().iterator(); iterator.hasNext();) {
               Service service = (Service) iterator.next();
               // Only the first matching service is used, because of the break below; if none
               // matches, nothing is initialized, StoreDB stays unloaded and main returns
               // normally.
               if (service.getType().equals(strings[2])) {
                  // Step 2 - Initialize with the found service
                  getInstance().onInitialize(service);
                  // Step 2 - (b) Bring up CommManager connection
                  CommManager.connect();
                  // Step 3 - Complete the database load
                  db_loader.load(123);
                  StoreDB.getInstance().setLoaded(true);
                  // Step 4 - Run the service
                  getInstance().runService();
                  break;
               }
            }
         }
      } catch (final Throwable e) {
         // Errors are caught too; main logs them and does not rethrow.
         LOG.fatal(strings[3], e);
      } finally {
         SplashController.close();
      }
      if (marker != 0) {
         RecoverableException.counter++;
      }
   }

   // Unmasks an obfuscated string literal (first step).
   static private char[] toChars(String s) {
      // Single-char strings get one extra XOR with 0x65 before the second step; longer strings
      // pass through unchanged.
      char[] c = s.toCharArray();
      if (c.length == 1) {
         c[0] = (char) (c[0] ^ 0x65);
      }
      return c;
   }

   // Unmasks an obfuscated string literal (second step).
   static private String toChars(char[] c) {
      // Each char is XORed with a key picked by its index mod 5, so indexes 0 and 5 share a key;
      // XOR undoes itself, and interning makes equal results one String instance.
      for (int i = 0; i < c.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 60;
               break;
            case 1:
               key = 20;
               break;
            case 2:
               key = 17;
               break;
            case 3:
               key = 41;
               break;
            default:
               key = 101;
               break;
         }
         c[i] = (char) (c[i] ^ key);
      }
      return new String(c).intern();
   }
}
