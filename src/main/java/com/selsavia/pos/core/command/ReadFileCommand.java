/*
 * Asks a remote service for a buffer identified by the first constructor argument and exposes the
 * reply payload as bytes or text. The second argument names the destination and falls back to the
 * way station when null; the message carries code 22003 and the first argument as its single
 * parameter. process keeps the whole reply, so the getters return data only after it has been
 * called.
 */
package com.selsavia.pos.core.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReadFileCommand
    extends BaseCommand
{
    private static final Log LOG;
    private final CommMessage outgoingMessage;
    /**
     * Null until process runs, and both getters return null then.
     */
    private CommMessage response;
    static Class cachedClass;
    private static String strings[] = {
        unscramble(toKey("")), unscramble(toKey(""))
    };

    static {
        LOG = LogFactory.getLog(cachedClass == null ? (cachedClass = classForName(unscramble(toKey("")))) : cachedClass);
    }

    public ReadFileCommand(String s, String s1)
        throws MessagingException
    {
        // Logged before the null fallback, so a null destination shows as "null" here.
        LOG.debug(strings[1] + s + strings[0] + s1);
        outgoingMessage = CommManager.createMessage(getPOSId(), s1 != null ? s1 : getWayStationName(), 22003, new String[] {
            s
        });
    }

    public boolean process()
        throws RecoverableException
    {
        response = CommManager.send(outgoingMessage);
        // The reply is stored even when it reports failure, so the getters still return its
        // payload.
        return response.hasSucceeded();
    }

    public byte[] getBufferBytes()
    {
        if(response == null)
            return null;
        else
            return response.getPayload();
    }

    public String getBufferString()
    {
        // Decoding uses the platform default charset; use getBufferBytes when the sender's
        // encoding matters.
        if(response == null)
            return null;
        else
            return new String(response.getPayload());
    }

    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            // Turns a failed lookup into an error so the static initializer needs no checked
            // catch.
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    private static char[] toKey(String s)
    {
        char ac[] = s.toCharArray();
        // Only a one-character input is changed before unscramble; longer input is passed through.
        if(ac.length == 1)
            ac[0] ^= 0x52;
        return ac;
    }

    // XOR-decodes an obfuscated literal with a repeating five-character key
    private static String unscramble(char ac[])
    {
        int i = ac.length;
        char ac1[] = ac;
        for(int j = 0; j < i; j++)
        {
            ac1[j] ^= "Ce\n,R".charAt(j % 5);
        }

        return (new String(ac1)).intern();
    }
}
