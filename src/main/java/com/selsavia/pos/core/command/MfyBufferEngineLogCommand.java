/*
 * Sends an XML document to a named buffer engine service in a single message built by the
 * constructor. On a successful reply it keeps the payload, decoded from UTF-8, as the result. A
 * failed reply only returns false and leaves result unchanged, so getResult stays null until the
 * first success.
 */
package com.selsavia.pos.core.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.util.utf.UTF8Converter;

public class MfyBufferEngineLogCommand extends BaseCommand {

     private String result = null;
     private final CommMessage outgoingMessage;
     public static final String REPORT_TYPE_LOG = "0";
     public static final String REPORT_TYPE_TRANSACTION = "1";

     /**
      * The message code and the single-element parameter array are fixed; only the sender comes
      * from getPOSId.
      */
     public MfyBufferEngineLogCommand(String mfyBufferEngineServiceName, String xml) throws MessagingException {
          this.outgoingMessage = CommManager.createMessage(
                  getPOSId(),
                  mfyBufferEngineServiceName,
                  1017,
                  new String[]{xml});
     }

     public boolean process() throws RecoverableException {

          CommMessage reply=CommManager.send(outgoingMessage);
          if (reply.hasSucceeded()) {
               result = UTF8Converter.utf8ToString(reply.getPayload());

               return true;
          } else {
               return false;
          }
     }

     public String getResult() {
          return result;
     }
}
