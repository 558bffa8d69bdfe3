/*
 * Asks a caller-named destination for the status of a printing job identified by an integer. The
 * constructor builds a message with code 20025 whose only parameter is that integer as a decimal
 * string. process sends it and reads the status from reply parameter 0. A messaging failure is
 * logged as a warning and turned into a false result instead of an exception, and getStatus then
 * still returns -1.
 */
package com.selsavia.pos.core.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QueryPrintingJobStatusCommand extends BaseCommand {
    private static final Log LOG;
    private final CommMessage outgoingMessage;
    private int status;
    /**
     * Filled on first use in the static block and reused as the logger's class.
     */
    static Class cachedClass;
    private static String strings[] = {
        unscramble(toKey("")), unscramble(toKey(""))
    };

    static {
        LOG = LogFactory.getLog(cachedClass == null ? (cachedClass = classForName(unscramble(toKey("")))) : cachedClass);
    }

    public QueryPrintingJobStatusCommand(int i, String s)
        throws MessagingException {
        status = -1;
        // i + "" turns the job number into text, e.g. 42 becomes "42".
        outgoingMessage = CommManager.createMessage(getPOSId(), s, 20025, new String[] {
            i + ""
        });
    }

    public boolean process() throws RecoverableException {
        boolean flag = false;
        try {
            CommMessage commmessage = CommManager.send(outgoingMessage);
            status = commmessage.getParameterAsInt(0);
            // flag becomes true only when sending and reading parameter 0 both finish without a
            // MessagingException.
            flag = true;
        }
        catch(MessagingException messagingexception) {
            LOG.warn(strings[1] + getClass().getName() + strings[0] + messagingexception);
            return false;
        }
        return flag;
    }

    public int getStatus() {
        return status;
    }

    static Class classForName(String s) {
        try {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception) {
            // Rethrowing as an error lets a failed lookup abort the static initializer without a
            // checked catch.
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    private static char[] toKey(String s) {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 0x3e;
        return ac;
    }

    // XOR-decodes an obfuscated literal with a repeating five-character key
    private static String unscramble(char ac[]) {
        int i = ac.length;
        char ac1[] = ac;
        for(int j = 0; j < i; j++) {
            ac1[j] ^= "eOOF>".charAt(j % 5);
        }

        return (new String(ac1)).intern();
    }
}
