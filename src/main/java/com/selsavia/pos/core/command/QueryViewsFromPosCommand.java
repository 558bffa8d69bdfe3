/*
 * Fetches view definitions from another POS and parses each into a View. The constructor turns the
 * caller's argument into a service name through keyFormatter and builds a code 19018 message.
 * process sends it and reads the reply parameters as byte lengths of consecutive XML documents
 * packed into the payload. Each slice is decoded as UTF-8, parsed with a fresh ViewXmlHandler root
 * handler and appended to views.
 */
package com.selsavia.pos.core.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.exception.recoverable.XMLException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.util.ServiceKey;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.arch.util.xml.LightXmlParser;
import com.selsavia.arch.view.View;
import com.selsavia.arch.view.ViewXmlHandler;

import java.util.ArrayList;
import java.util.List;

public class QueryViewsFromPosCommand extends BaseCommand {
    /**
     * Shared by all instances and built once in the static block.
     */
    public static ServiceKey keyFormatter;
    private final CommMessage outgoingMsg;
    /**
     * Never cleared, so each successful process call appends to what earlier calls added.
     */
    private List views = new ArrayList();
    private static String parseErrorMessage = unscramble(toKey(""));

    static {
        keyFormatter = new ServiceKey(unscramble(toKey("")));
    }

    public QueryViewsFromPosCommand(String s) throws MessagingException {
        outgoingMsg = CommManager.createMessage(getPOSId(), keyFormatter.getService(s), 19018);
    }

    public boolean process() throws RecoverableException {
        CommMessage commmessage = CommManager.send(outgoingMsg);
        if(commmessage.hasSucceeded()) {
            String s[] = commmessage.getParameters();
            // Running offset into the payload; parameters "120" and "80" give slices covering
            // bytes 0 to 119 and 120 to 199.
            int i = 0;
            for(int j = 0; j < s.length; j++) {
                // A non-numeric parameter throws NumberFormatException here, and a length past the
                // payload end makes arraycopy throw.
                int l = Integer.parseInt(s[j]);
                byte abyte0[] = new byte[l];
                System.arraycopy(commmessage.getPayload(), i, abyte0, 0, l);
                i += l;
                try {
                    View view = 
                        (View)(new LightXmlParser(UTF8Converter.utf8ToString(abyte0))).parse((new ViewXmlHandler()).newRootHandler());
                    views.add(view);
                }
                catch(Throwable throwable) {
                    // Any parse failure stops the remaining documents; views already parsed stay
                    // in the list.
                    throw new XMLException(parseErrorMessage, throwable);
                }
                // When stopLoop is set, parsing ends after the current document and process still
                // returns true.
                if(BaseCommand.stopLoop)
                    break;
            }
            return true;
        } else {
            return false;
        }
    }

    public List getViews() {
        return views;
    }

    private static char[] toKey(String s) {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 0x5e;
        return ac;
    }

    // XOR-decodes an obfuscated literal with a repeating five-character key
    private static String unscramble(char ac[]) {
        int i = ac.length;
        char ac1[] = ac;
        for(int j = 0; j < i; j++) {
            ac1[j] ^= "q%\"\003^".charAt(j % 5);
        }

        return (new String(ac1)).intern();
    }
}
