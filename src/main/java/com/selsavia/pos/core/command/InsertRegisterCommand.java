/*
 * Sends a register insert request carrying the POS, store and manager details to a given way, and
 * records a readable error when it fails. The constructor only stores values, putting a single
 * space in place of a missing manager id or name. process builds and sends the message and leaves
 * errorMessage for getErrorMessage. The string constants come from the static helpers at class
 * load, and the logger class is resolved only on the first send failure.
 */
package com.selsavia.pos.core.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;

import org.apache.commons.logging.LogFactory;

public class InsertRegisterCommand extends BaseCommand {

    private final String posNumber;
    private final String stoNumber;
    private final String mgrId;
    private final String mgrName;
    private final String wayId;
    private final String senderId;
    private String errorMessage;
    /**
     * Filled at class load by toChars then fromChars; the entries serve as log text, fallback
     * message key, logger class name and the prefix that marks an untranslated message.
     */
    private static String[] strings = {fromChars(toChars("")),
            fromChars(toChars("")),
            fromChars(toChars("")),
            fromChars(toChars(""))};

    public InsertRegisterCommand(String posNumber, String stoNumber, String mgrNumber, String mgrName, String senderId, String wayId) {
        this.posNumber = posNumber;
        this.stoNumber = stoNumber;
        // Only null becomes a space here, whereas for the name an empty string does too.
        this.mgrId = mgrNumber != null ? mgrNumber : " ";
        this.mgrName = (mgrName != null && mgrName.length() > 0) ?  mgrName : " ";
        this.wayId = wayId;
        this.senderId = senderId;
    }

    public boolean process() throws RecoverableException {

        // Payload order is fixed: POS number, store number, manager id, manager name.
        String[] data = new String[]{posNumber, stoNumber, mgrId, mgrName};
        CommMessage outgoingMessage = CommManager.createMessage(senderId, wayId,
                17019, data);
        CommMessage reply;
        try {
          reply = CommManager.send(outgoingMessage);
        } catch (Exception e) {
            // Any exception from send is logged and turned into a localized fallback message, so
            // callers get false rather than an exception.
            LogFactory.getLog(loggerClass == null ? (loggerClass = classForName(strings[2])) : loggerClass).error(strings[0], e);
            errorMessage = I18nMessage.getInstance().getTextMessage(strings[1]);
            return false;
        }
        if (reply.hasSucceeded()) {
            return true;
        } else {
            // The reply payload is read as text in the platform default charset, then tried as a
            // message key with the POS number as its argument.
            errorMessage = new String(reply.getPayload());
            String errMsg = I18nMessage.getInstance().getTextMessage(errorMessage, new Object[]{posNumber});
            // keep the raw reply text when no translation was found
            if(!errMsg.startsWith(strings[3])) {
                 errorMessage = errMsg;
            }
            return false;
        }
    }

    public String getErrorMessage() {
        return errorMessage;
    }
     /**
      * Cached after the first lookup; classForName turns a missing class into
      * NoClassDefFoundError.
      */
     static Class loggerClass;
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
               data[0] ^= (char)0x68;
          }
          return data;
     }
     private static String fromChars(char[] d) {
          // Each character is XORed with one of five values chosen by its index modulo 5, and the
          // result is interned.
          for(int i=0,l=d.length;i<l;i++) {
               int m;
               switch(i%5) {
               case 0:
                    m = 0x54;
                    break;
               case 1:
                    m = 0x58;
                    break;
               case 2:
                    m = 0x1e;
                    break;
               case 3:
                    m = 0x49;
                    break;
               default:
                    m = 0x68;
                    break;
               }
               d[i] ^= (char)m;
          }
          return new String(d).intern();
     }
}
