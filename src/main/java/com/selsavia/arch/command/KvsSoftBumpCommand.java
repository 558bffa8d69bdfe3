/*
 * Builds a kvs soft bump request for one workstation at construction, sends it through CommManager
 * when process() is called, and keeps any failure text for getKVSMsgError(). process() returns
 * true only when the response reports success; otherwise it stores the response payload or the
 * caught exception's message. Log text comes from a static table that charsOf and decode build at
 * class load.
 */
package com.selsavia.arch.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.ActionCommandInterface;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Command that asks the kvs application to perform a soft bump for a workstation.
 *
 */
public class KvsSoftBumpCommand implements ActionCommandInterface {
    private static final Log LOG = LogFactory.getLog(KvsSoftBumpCommand.class);
    private final CommMessage outgoingMessage;
    /**
     * Stays null until process() fails; a later successful process() returns true without clearing
     * an earlier error.
     */
    private String kvsMsgError = null;
    private static String[] strings =
        {
            decode(charsOf("")), decode(charsOf("")), decode(charsOf("")),
            decode(charsOf(""))};

    /**
     * Instantiates a new KvsSoftBumpCommand.
     * 
     * @param module_id module_id
     * @param index index
     * @param workStationNum workStationNum
     * 
     * @throws MessagingException MessagingException 
     */
    public KvsSoftBumpCommand(String module_id, String index,
        String workStationNum) throws MessagingException {
        LOG.debug(strings[0] + workStationNum + strings[1] + index
            + "");
        // 10013 is the kvs soft bump message type
        outgoingMessage = CommManager.createMessage(module_id, index,
            10013,
            new String[] {workStationNum});
    }

    /**
     * @see com.selsavia.arch.messaging.ActionCommandInterface#process()
     */
    public boolean process() throws RecoverableException {
        // Catching Throwable means any failure while sending or reading the response becomes a
        // false return instead of propagating.
        try {
            CommMessage response = CommManager.send(outgoingMessage);
            if (response.hasSucceeded()) {
                return true;
            } else {
                // The payload bytes are turned into text with the platform default charset.
                kvsMsgError = new String(response.getPayload());
            }
        } catch (Throwable ex) {
            LOG.error(strings[2] + outgoingMessage.getParameterAsString(0)
                + strings[3], ex);
            // The exception message can be null, which getKVSMsgError reports as an empty string.
            kvsMsgError = ex.getMessage();
        }
        return false;
    }

    /**
     * returns the server side kvs application error message
     * 
     * @return the server side kvs application error message
     */
    public String getKVSMsgError() {
        return kvsMsgError == null ? "" : kvsMsgError;
    }

    private static char[] charsOf(String
      str
    ) {
      char chars[] = str.toCharArray();
      // Only one-character input gets this extra XOR with 'h', before decode applies its own keys.
      if (chars.length == 1)
        chars[0] ^= 'h';
      return chars;
    }

    private static String decode(char[] chars) {      
      for (int i = 0, size = chars.length; i < size; i++) {
            int c = 0;

        // The key repeats every five positions, for example index 7 gives 7 % 5 = 2 and is XORed
        // with 'M'; the array is changed in place.
        switch (i % 5) {
        case 0:
            c = chars[i] ^ 'q';
            break;
        case 1:
            c = chars[i] ^ '\006';
            break;
        case 2:
            c = chars[i] ^ 'M';
            break;
        case 3:
            c = chars[i] ^ 31;
            break;
        default:
            c = chars[i] ^ 'h';
            break;
        }
        chars[i] = (char)c;
      }

      // Interning returns the shared pooled instance of the resulting string.
      return (new String(chars)).intern();
    } 
}
