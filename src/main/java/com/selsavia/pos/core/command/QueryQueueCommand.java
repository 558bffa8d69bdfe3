/*
 * Asks the current pod for the contents of a queue and splits the reply into orders of five
 * attributes each. process sends a code 1015 message carrying the caller's argument to the first
 * available member of the register's pod, then hands the reply to createOrderList. That method
 * tokenizes the UTF-8 payload and groups tokens by position into lists indexed by the ATTRIBUTE_
 * constants. getOrderList therefore yields a list of five-element lists, or null before any
 * successful reply.
 */
package com.selsavia.pos.core.command;

import com.selsavia.arch.config.wrappers.StoreType;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.exception.unrecoverable.TransactionException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.pos.core.SessionFinder;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class QueryQueueCommand extends BaseCommand {
    private ArrayList orderList;
    /**
     * Matches the literal 5 written in createOrderList; both must change together.
     */
    private static final int ATTRIBUTES_PER_LINE = 5;
    public static final String FIELD_SEPARATOR = "";
    /**
     * Positions of each attribute inside one five-element order list.
     */
    public static final int ATTRIBUTE_MAJOR = 0;
    public static final int ATTRIBUTE_MINOR = 1;
    public static final int ATTRIBUTE_KEY = 2;
    public static final int ATTRIBUTE_STATUS = 3;
    public static final int ATTRIBUTE_PROPERTIES = 4;
    private final CommMessage outgoingMsg;
    static String strings[] = {
        unscramble(toKey("")), unscramble(toKey(""))
    };

    public QueryQueueCommand(String s)
        throws MessagingException {
        outgoingMsg = CommManager.createMessage(getPOSId(), strings[0], 1015, new String[] {
            s
        });
    }

    public ArrayList getOrderList() {
        return orderList;
    }

    public boolean createOrderList(CommMessage commmessage) {
        if(commmessage.hasSucceeded()) {
            // A new list per successful reply, so earlier results are replaced rather than merged.
            orderList = new ArrayList();
            StringTokenizer stringtokenizer = new StringTokenizer(UTF8Converter.utf8ToString(commmessage.getPayload()), "");
            ArrayList arraylist = new ArrayList();
            int i = 0;
            do {
                if(!stringtokenizer.hasMoreElements())
                    break;
                // The counter runs 1 to 5; the sixth token closes the current group and starts a
                // new one. Example: 10 tokens add the first group here at token 6 and the second
                // after the loop.
                if(++i > 5) {
                    i = 1;
                    orderList.add(arraylist);
                    arraylist = new ArrayList();
                }
                arraylist.add(stringtokenizer.nextElement());
            } while(!BaseCommand.stopLoop);
            if(arraylist.size() == 5) {
                orderList.add(arraylist);
                return true;
            }
            // A partial group aborts with TransactionException, e.g. 12 tokens leave 2 over;
            // orderList then holds the complete groups already added.
            if(arraylist.size() != 0)
                throw new TransactionException(strings[1]);
            // An empty payload yields an empty orderList and a true result.
            return true;
        } else {
            // A failed reply leaves orderList as it was.
            return false;
        }
    }

    public boolean process() throws RecoverableException {
        return createOrderList(CommManager.sendToFirstAvailableMember(outgoingMsg, StoreType.getPodShortName(SessionFinder.getInstance().getCurrent().getRegister().getPodId())));
    }

    private static char[] toKey(String s) {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 0x61;
        return ac;
    }

    // XOR-decodes an obfuscated literal with a repeating five-character key
    private static String unscramble(char ac[]) {
        int i = ac.length;
        char ac1[] = ac;
        for(int j = 0; j < i; j++) {
            ac1[j] ^= "r\fL a".charAt(j % 5);
        }

        return (new String(ac1)).intern();
    }
}
