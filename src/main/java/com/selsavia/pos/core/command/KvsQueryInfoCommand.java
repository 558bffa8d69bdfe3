/*
 * Queries a KVS for its information in one request and keeps the reply parameters for getInfo. It
 * implements ActionCommandInterface directly instead of extending BaseCommand, so the sender id is
 * passed to the constructor, which builds the message once. process sends it and reports the
 * outcome as a boolean, never letting send errors propagate.
 */
package com.selsavia.pos.core.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.ActionCommandInterface;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KvsQueryInfoCommand implements ActionCommandInterface {

     static Class loggerClass;
     /**
      * Static fields initialize in source order: loggerClass is still null here, so the logger
      * class name is resolved once at class load, while strings, declared last, is read only at
      * run time.
      */
     private static final Log LOG = LogFactory.getLog(loggerClass == null ? (loggerClass = classForName(fromChars(toChars(""))))
                                                                                   : loggerClass);

     private final CommMessage outgoingMessage;
     private String[] info = null;

     public KvsQueryInfoCommand(String posId, String kvsId) throws MessagingException {
          outgoingMessage = CommManager.createMessage(posId, kvsId, 10017);
     }

     public boolean process() throws RecoverableException {
          try {
               CommMessage reply = CommManager.send(outgoingMessage);
               // Stored before success is checked, so getInfo also returns the parameters of a
               // failed reply.
               info = reply.getParameters();
               if (reply.hasSucceeded()) {
                    return true;
               } else {
                    return false;
               }
          } catch (Throwable e) {
               LOG.error(new StringBuffer().append(strings[0]).append(outgoingMessage.getDestinationId()).append(strings[1]).toString(), e);

               return false;
          }
     }

     /**
      * Null until a send returns a reply.
      */
     public String[] getInfo() {
          return info;
     }
     static Class classForName(String s) {
          try {
               return Class.forName(s);
          } catch (ClassNotFoundException e) {
               throw new NoClassDefFoundError(e.getMessage());
          }
     }
     // decoding of the obfuscated string constants
     private static char[] toChars(String s) {
          char[] data = s.toCharArray();
          if(data.length == 1) {
               data[0] ^= (char)0x1d;
          }
          return data;
     }
     private static String fromChars(char[] d) {
          for(int i=0,l=d.length;i<l;i++) {
               int m;
               switch(i%5) {
               case 0:
                    m = 0x4a;
                    break;
               case 1:
                    m = 0x60;
                    break;
               case 2:
                    m = 0x79;
                    break;
               case 3:
                    m = 0x79;
                    break;
               default:
                    m = 0x1d;
                    break;
               }
               d[i] ^= (char)m;
          }
          return new String(d).intern();
     }
     private static String[] strings = {fromChars(toChars("")),
            fromChars(toChars(""))};
}
