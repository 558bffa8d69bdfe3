/*
 * Asks the way station for the current day part and keeps the reply text. The constructor clears
 * dayPart and builds a code 17030 message with no parameters. process sends it and decodes the
 * whole reply payload as UTF-8 into dayPart. A messaging failure is logged with its exception and
 * not rethrown, so dayPart keeps its previous value, null for a fresh command.
 */
package com.selsavia.pos.core.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.util.utf.UTF8Converter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QueryTimeOfDayCommand extends BaseCommand {
    private final CommMessage outgoingMsg;
    private String dayPart;
    private static final Log LOG;
    static Class cachedClass;
    private static String logSuffix = unscramble(toKey(""));

    static {
        LOG = LogFactory.getLog(cachedClass == null ? (cachedClass = classForName(unscramble(toKey("")))) : cachedClass);
    }

    public QueryTimeOfDayCommand() throws MessagingException {
        // Goes through the setter so the field is explicitly null before the message exists.
        setDayPart(null);
        outgoingMsg = CommManager.createMessage(getPOSId(), getWayStationName(), 17030);
    }

    public boolean process() throws RecoverableException {
        try {
            CommMessage commmessage = CommManager.send(outgoingMsg);
            // The full payload becomes the string, with no trimming or parsing.
            setDayPart(UTF8Converter.utf8ToString(commmessage.getPayload()));
        }
        catch(MessagingException e) {
            // The destination id leads the text so the warning names the station that could not be
            // reached.
            LOG.warn("" + outgoingMsg.getDestinationId() + logSuffix, e);
        }
        return outgoingMsg.hasSucceeded();
    }

    public void setDayPart(String s) {
        // Public, so callers may overwrite the value between calls to process.
        dayPart = s;
    }

    public String getDayPart() {
        return dayPart;
    }

    static Class classForName(String s) {
        try {            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception) {            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    private static char[] toKey(String s) {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 0x45;
        return ac;
    }

    // XOR-decodes an obfuscated literal with a repeating five-character key
    private static String unscramble(char ac[]) {
        int i = ac.length;
        char c[] = ac;
        for(int j = 0; j < i; j++) {
            c[j] ^= "T\"_^E".charAt(j % 5);
        }

        return (new String(c)).intern();
    }
}
