/*
 * Asks a destination for a named telog through CommManager and keeps the raw reply payload.
 * process() sends one message with command code 19012 and the name as its only parameter;
 * getPayload() returns null until process() has run.
 */
package com.selsavia.way.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;

public class RequestTelogCommand extends AbstractActionCommandWay
{
    private String destinationId;
    private String telogName;
    private byte[] payload;

    public RequestTelogCommand(String destinationId, String telogName)
    {
        this.destinationId = destinationId;
        this.telogName = telogName;
    }

    public boolean process() throws RecoverableException
    {
        final CommMessage commandMessage = CommManager.createMessage(getWayId(),
                                                                     destinationId, 19012,
                                                                     new String[]
                                                                     { telogName });
        final CommMessage responseMessage = CommManager.send(commandMessage);
        // The payload is stored before the success check, so it is kept even when process()
        // returns false.
        payload = responseMessage.getPayload();
        return responseMessage.hasSucceeded();
    }

    public byte[] getPayload()
    {
        return payload;
    }
}
