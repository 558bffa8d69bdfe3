package com.selsavia.way.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.ActionCommandInterface;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.util.utf.UTF8Converter;

public class RollbackUpdateCommand implements ActionCommandInterface
{
    private final String senderName;
    private final String destinationName;
    private final String activationId;
    private final String updateList;
    private String result;

    private static String[] strings = {decode(toChars("")),
            decode(toChars(""))};

    /**
     * Object will facilitate to send a rollback of update.  An object construction will assign
     * all the needed parameters to be able to process a rollback.
     *
     */
    public RollbackUpdateCommand(String senderName, String destinationName,
                                 String activationId, String updates)
    {
        this.senderName = senderName;
        this.destinationName = destinationName;
        this.activationId = activationId;
        updateList = updates.length() > 0 ? updates : " ";
    }

    /**
     * Execute the process that will ask the destination to rollback an update.
     *
     */
    public boolean process() throws RecoverableException
    {
        try
        {
            final CommMessage rollbackMsg = CommManager.createMessage(senderName, destinationName,
                                                19019, new String[]{activationId, updateList});
            try
            {
                final CommMessage rollbackAck = CommManager.send(rollbackMsg);
                if (rollbackAck.hasSucceeded())
                {
                    result = UTF8Converter.utf8ToString(rollbackAck.getPayload());
                    return true;
                }
            }
            catch (MessagingException me)
            {
                // treated as an unconfirmed rollback below
            }

            result = strings[1];
            return false;
        }
        catch (Throwable t)
        {
            result = strings[0];
            return false;
        }
    }

    /**
     * Returns the reply of the destination, or a failure message if the rollback did not succeed.
     *
     */
    public String getResult()
    {
        return result;
    }

    private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x63;
        }
        return chars;
    }

    // Restores an entry of the string table.
    private static String decode(char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 81;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 99;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
