/*
 * Sends a store request carrying a text payload and reads back a major and minor number and a
 * production side from a successful reply. The constructor builds the message once with command
 * code 1 and the payload converted to UTF-8. process sends it and, on success, fills the fields
 * that the getters return.
 */
package com.selsavia.pos.core.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.util.utf.UTF8Converter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProcessOptimizerStoreCommand extends BaseCommand
{

    public ProcessOptimizerStoreCommand(String s, String s1, String s2, String as[])
        throws MessagingException
    {
        // s2 becomes the UTF-8 body and the array becomes the message parameters; s and s1 are
        // passed through unchanged.
        CommMessage commmessage = CommManager.createMessage(s, s1, 1, as, UTF8Converter.stringToUTF8(s2));
        outgoingMessage = commmessage;
    }

    public boolean process()
        throws RecoverableException
    {
        boolean flag = false;
        // On an unsuccessful reply the fields keep their earlier values (0 and null before any
        // success) and false is returned.
        CommMessage commmessage = CommManager.send(outgoingMessage);
        if(commmessage.hasSucceeded())
        {
            major = commmessage.getParameterAsInt(0);
            minor = commmessage.getParameterAsInt(1);
            // Parameter index 2 is skipped; the production side comes from index 3.
            productionSide = commmessage.getParameterAsString(3);
            flag = true;
        }
        return flag;
    }

    /**
     * Meaningful only after process has returned true; otherwise it is 0 or a value from an
     * earlier run.
     */
    public int getMajor()
    {
        return major;
    }

    public int getMinor()
    {
        return minor;
    }

    public String getProductionSide()
    {
        return productionSide;
    }

    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    // Reverses the XOR obfuscation applied to the string constants.
    private static char[] decode(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 'I';
        return ac;
    }

    private static String decode(char ac[])
    {
        int i = ac.length;
        for(int j = 0; i > j; j++)
            ac[j] ^= "\020~:yI".charAt(j % 5);

        return (new String(ac)).intern();
    }

    /**
     * Static logger resolved once when the class loads, using the cached class lookup.
     */
    private static final Log LOG = LogFactory.getLog(ProcessOptimizerStoreCommand.processStoreCommandClass == null ? (ProcessOptimizerStoreCommand.processStoreCommandClass = classForName(decode(decode("")))) : ProcessOptimizerStoreCommand.processStoreCommandClass);
    private final CommMessage outgoingMessage;
    private String productionSide;
    private int major;
    private int minor;
    static Class processStoreCommandClass;

}
