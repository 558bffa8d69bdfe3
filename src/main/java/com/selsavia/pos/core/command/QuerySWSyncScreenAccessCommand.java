/*
 * Asks the way station which POS owns a screen named by the caller's string, so the caller can
 * decide whether to lock it. process sends a code 17017 message up to three times, logging
 * warnings and rethrowing the messaging exception from the third attempt. The first parameter of a
 * successful reply becomes ownerId, and canLockScreen allows locking when no owner is recorded or
 * the owner is this POS.
 */
package com.selsavia.pos.core.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QuerySWSyncScreenAccessCommand extends BaseCommand {
    private final CommMessage outgoingMsg;
    private String ownerId;
    private static final Log LOG;
    public static final int CONNECTION_TIMEOUT = 1000;
    static Class cachedClass;
    private static String strings[] = {
        unscramble(toKey("")), unscramble(toKey("")), unscramble(toKey(""))
    };

    static {
        LOG = LogFactory.getLog(cachedClass == null ? (cachedClass = classForName(unscramble(toKey("")))) : cachedClass);
    }

    public QuerySWSyncScreenAccessCommand(String s)
        throws MessagingException {
        // null means no owner is known, which canLockScreen treats as free.
        ownerId = null;
        outgoingMsg = CommManager.createMessage(getPOSId(), getWayStationName(), 17017, new String[] {
            s
        });
    }

    public boolean process()
        throws RecoverableException {
        CommMessage commmessage = null;
        boolean flag = false;
        // Attempt counter, running from 1 to 3.
        int i = 1;
        do {
            try {
                // Each attempt passes 1000 twice, the same value as CONNECTION_TIMEOUT.
                commmessage = CommManager.send(outgoingMsg, 1000, 1000);
                if(commmessage.hasSucceeded()) {
                    flag = true;
                    // A successful reply ends the loop here unless BaseCommand.stopLoop is set;
                    // the while condition on flag still stops it after this pass.
                    if(!BaseCommand.stopLoop)
                        break;
                }
                // The warning for an unsuccessful reply appears only on the third attempt; earlier
                // failures retry without logging.
                if(i >= 3)
                    LOG.warn(strings[2] + outgoingMsg.getDestinationId() + strings[1]);
            }
            catch(MessagingException messagingexception) {
                LOG.warn("" + outgoingMsg.getDestinationId() + strings[0]);
                // Exceptions on the first two attempts are logged and retried; the third one
                // propagates to the caller.
                if(i >= 3)
                    throw messagingexception;
            }
            i++;
            if(i > 3)
                break;
        } while(!flag);
        if(commmessage.hasSucceeded()) {
            // Only the first reply parameter is read; any others are ignored.
            ownerId = commmessage.getParameters()[0];
            return true;
        } else {
            return false;
        }
    }

    public boolean canLockScreen() {
        // Example: owner "12" with getPOSId() "12" gives true; owner "7" gives false.
        return ownerId == null || ownerId.equals(getPOSId());
    }

    public String getOwnerId() {
        return ownerId;
    }

    static Class classForName(String s) {
        try {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    private static char[] toKey(String s) {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 0x4a;
        return ac;
    }

    // XOR-decodes an obfuscated literal with a repeating five-character key
    private static String unscramble(char ac[]) {
        int i = ac.length;
        char ac1[] = ac;
        for(int j = 0; j < i; j++) {
            ac1[j] ^= "pm6\032J".charAt(j % 5);
        }

        return (new String(ac1)).intern();
    }
}
