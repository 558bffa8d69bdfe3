/*
 * Asks a named way to switch to primary and turns a failed reply into a localized error message.
 * process first maps the way name through a ServiceKey reference, then sends a message from the
 * POS id. It hands the reply to parseResponse, which sets errorMessage for getErrorMessage. Which
 * message is chosen depends on the reply payload and on BaseCommand.stopLoop.
 */
package com.selsavia.pos.core.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.util.ServiceKey;
import com.selsavia.arch.util.utf.UTF8Converter;

public class NewSwitchToPrimaryCommand extends BaseCommand {

    private String wayName = null;
    private String errorMessage;
    private static String[] strings = {fromChars(toChars("")),
            fromChars(toChars(""))};

    public NewSwitchToPrimaryCommand(String wayName) {
        this.wayName = wayName;
    }

    /**
     * Runs the command.
     *
     * @return depending on if acknowledgment was success.
     * @throws com.selsavia.arch.exception.RecoverableException
     */
    public boolean process() throws RecoverableException {
        ServiceKey key = ServiceKey.getRef(strings[0]);
		// The field is overwritten with the resolved id, so a later process call resolves the
		// already-resolved value again.
		wayName = key.getId(key.getKey(wayName));
        CommMessage message = CommManager.createMessage(getPOSId(), wayName, 15004);
        CommMessage response = CommManager.send(message);
		return parseResponse(response);
    }

    protected boolean parseResponse(CommMessage response) {
        if (!response.hasSucceeded()) {
            if (response.getPayload() != null) {
                 String msgCode = UTF8Converter.utf8ToString(response.getPayload());
                // A payload starting with a digit is treated as an error code and any other as a
                // text message key; both take the reply parameters as arguments.
                if(Character.isDigit(msgCode.charAt(0))) {
                     errorMessage = I18nMessage.getInstance().getErrorMessage(msgCode, response.getParameters());
                } else {
                     errorMessage = I18nMessage.getInstance().getTextMessage(msgCode, response.getParameters());
                }
                // When stopLoop is set, the specific message is replaced by the generic one below.
                if(!BaseCommand.stopLoop) {
                     return false;
                }
            }
            // Reached when stopLoop is set or when the failed reply has no payload at all.
            errorMessage = I18nMessage.getInstance().getTextMessage(strings[1]);
            return false;
        }
        return true;
    }
    /**
     * Null until a failed reply has been parsed.
     */
    public String getErrorMessage() {
        return errorMessage;
    }
    // decoding of the obfuscated string constants
     private static char[] toChars(String s) {
          char[] data = s.toCharArray();
          if(data.length == 1) {
               data[0] ^= (char)0x56;
          }
          return data;
     }
     private static String fromChars(char[] d) {
          // Each character is XORed with a value picked by its index modulo 5, and the result is
          // interned.
          for(int i=0,l=d.length;i<l;i++) {
               int m;
               switch(i%5) {
               case 0:
                    m = 0x43;
                    break;
               case 1:
                    m = 0x18;
                    break;
               case 2:
                    m = 0x3e;
                    break;
               case 3:
                    m = 0x5b;
                    break;
               default:
                    m = 0x56;
                    break;
               }
               d[i] ^= (char)m;
          }
          return new String(d).intern();
     }
}
