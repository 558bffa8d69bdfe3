/*
 * Reports a serve action for an item id by sending it to a fixed destination. The message is built
 * once in the constructor, from the POS id with the item id as its only parameter. process
 * resolves the current register's pod to a lane short name and hands the message to the first
 * available member of that lane. It returns only whether the reply succeeded.
 */
package com.selsavia.pos.core.command;

import com.selsavia.arch.config.wrappers.StoreType;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.pos.core.SessionFinder;

public class KvsServePressedCommand extends BaseCommand {

    private final CommMessage outgoingMessage;

    public KvsServePressedCommand(String itemId) throws MessagingException {
        // destinationId is a static field set at class load, so it already holds its value when
        // this constructor runs.
        outgoingMessage = CommManager.createMessage(getPOSId(),
                                                    destinationId,
                10004, new String[]{itemId});
    }

    public boolean process() throws RecoverableException {

        // Needs a current session with a register; the lane is looked up on each call, so it
        // follows the session that is active at send time.
        String lane = StoreType.getPodShortName(SessionFinder.getInstance().getCurrent().getRegister().getPodId());
        return CommManager.sendToFirstAvailableMember(outgoingMessage,lane).hasSucceeded();
    }
    private static String destinationId = fromChars(toChars(""));
    // decoding of the obfuscated string constants
     private static char[] toChars(String s) {
          char[] data = s.toCharArray();
          if(data.length == 1) {
               data[0] ^= (char)0x44;
          }
          return data;
     }
     private static String fromChars(char[] d) {
          for(int i=0,l=d.length;i<l;i++) {
               int m;
               switch(i%5) {
               case 0:
                    m = 0x7f;
                    break;
               case 1:
                    m = 0x16;
                    break;
               case 2:
                    m = 0x4f;
                    break;
               case 3:
                    m = 0x1c;
                    break;
               default:
                    m = 0x44;
                    break;
               }
               d[i] ^= (char)m;
          }
          return new String(d).intern();
     }
}
