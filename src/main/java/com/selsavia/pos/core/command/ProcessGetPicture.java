/*
 * Fetches a picture for an order from the first available member of the register's pod and stores
 * its bytes in the session under a key chosen by the caller. The constructor builds the request
 * message once. process clears any old picture and then tries up to retryCount times, pausing 200
 * ms after each failed try and stopping early when the shared stopLoop flag is set. It returns
 * true only when a non-empty payload arrives.
 */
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
        byte payload[] = null;
        // Removing first means a failed run leaves no stale picture under the key for later
        // readers.
        SessionContext.getInstance().remove(pictureKey);
        // With retryCount of 0 or less the loop never runs and the method logs and returns false;
        // with 3 and three empty replies it makes three requests and three 200 ms pauses, then
        // returns false.
        for(int j = 0; j < retryCount; j++)
        {
            try
            {
                CommMessage response = CommManager.sendToFirstAvailableMember(outgoingMessage, podShortName);
                if(response.hasSucceeded())
                {
                    payload = response.getPayload();
                    // A successful reply with an empty payload counts as a failed try and falls
                    // through to the pause and the next attempt.
                    if(payload.length > 0)
                    {
                        SessionContext.getInstance().set(pictureKey, payload);
                        return true;
                    }
                }
            }
            catch(MessagingException e)
            {
                // Messaging failures are logged and swallowed so the loop can retry; the logged
                // number is the configured total, not the current attempt.
                log.error(new StringBuffer().append(strings[0]).append(e.getMessage()).append(strings[2]).append(retryCount).toString());
            }
            try
            {
                Thread.sleep(200L);
            }
            catch(Exception exception)
            {
                log.error(new StringBuffer().append(strings[0]).append(exception.getMessage()).append(strings[2]).append(retryCount).toString());
            }
            // Checked only after the pause, so the attempt in progress and its wait finish before
            // a stop request is honoured.
            if(BaseCommand.stopLoop)
                break;
        }

        log.info(new StringBuffer().append(strings[1]).append(retryCount).toString());
        return false;
    }

    public ProcessGetPicture(String orderKey, String pictureKey, int retryCount)
        throws MessagingException
    {
        this.retryCount = retryCount;
        this.pictureKey = pictureKey;
        // The same message is reused by every retry; the order key is its only parameter.
        outgoingMessage = CommManager.createMessage(getPOSId(), strings[4], CommMessage.CMD_PROD_GET_PICTURE, new String[] {
            orderKey
        });
    }

    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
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

    /**
     * Instance field, so each command fetches its logger, while the class lookup is cached in the
     * static field.
     */
    private Log log = LogFactory.getLog(processGetPictureClass == null ? (processGetPictureClass = classForName(strings[3])) : processGetPictureClass);
    private String pictureKey;
    private int retryCount;
    private final CommMessage outgoingMessage;
    static Class processGetPictureClass;
    private static String strings[] = {
        decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode(""))
    };
}
