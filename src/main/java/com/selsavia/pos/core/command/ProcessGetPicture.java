package com.selsavia.pos.core.command;

import com.selsavia.arch.config.wrappers.StoreType;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.pos.core.SessionFinder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProcessGetPicture extends BaseCommand
{

    public boolean process()
        throws RecoverableException
    {
        String podShortName = StoreType.getPodShortName(SessionFinder.getInstance().getCurrent().getRegister().getPodId());
        byte abyte0[] = null;
        SessionContext.getInstance().remove(pictureKey);
        for(int j = 0; j < retryCount; j++)
        {
            try
            {
                CommMessage commmessage = CommManager.sendToFirstAvailableMember(outgoingMessage, podShortName);
                if(commmessage.hasSucceeded())
                {
                    abyte0 = commmessage.getPayload();
                    if(abyte0.length > 0)
                    {
                        SessionContext.getInstance().set(pictureKey, abyte0);
                        return true;
                    }
                }
            }
            catch(MessagingException messagingexception)
            {
                log.error(new StringBuffer().append(strings[0]).append(messagingexception.getMessage()).append(strings[2]).append(retryCount).toString());
            }
            try
            {
                Thread.sleep(200L);
            }
            catch(Exception exception)
            {
                log.error(new StringBuffer().append(strings[0]).append(exception.getMessage()).append(strings[2]).append(retryCount).toString());
            }
            if(BaseCommand.stopLoop)
                break;
        }

        log.info(new StringBuffer().append(strings[1]).append(retryCount).toString());
        return false;
    }

    public ProcessGetPicture(String s, String s1, int i)
        throws MessagingException
    {
        pictureKey = null;
        retryCount = 5;
        retryCount = i;
        pictureKey = s1;
        String s2 = strings[4];
        CommMessage commmessage = CommManager.createMessage(getPOSId(), s2, 15012, new String[] {
            s
        });
        outgoingMessage = commmessage;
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
            ac[0] ^= '_';
        return ac;
    }

    private static String decode(char ac[])
    {
        int i = ac.length;
        for(int j = 0; i > j; j++)
            ac[j] ^= "@?m,_".charAt(j % 5);

        return (new String(ac)).intern();
    }

    private Log log = LogFactory.getLog(processGetPictureClass == null ? (processGetPictureClass = classForName(strings[3])) : processGetPictureClass);
    private String pictureKey;
    private int retryCount;
    private final CommMessage outgoingMessage;
    static Class processGetPictureClass;
    private static String strings[] = {
        decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode(""))
    };
}
