/*
 * Builds its message once at construction: command 15047 when onlyDifference is true, otherwise
 * 15006. process sends it, keeps the reply's payload, and returns the reply's success flag.
 * getPayload returns null before process and after clearPayload.
 */
package com.selsavia.newprod.persistence;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.messaging.ActionCommandInterface;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;

final class HsqlPullDataCommand implements ActionCommandInterface {

    private CommMessage message;
    private byte[] payload;
    

    public HsqlPullDataCommand(String source, String destination, boolean onlyDifference)
            throws RecoverableException {
        
        if(onlyDifference) {
            this.message = CommManager.createMessage(source, destination, 15047);
        } else {
            this.message = CommManager.createMessage(source, destination, 15006);
        }
    }
    
    @Override
    public boolean process() throws RecoverableException {
        CommMessage reply = CommManager.send(this.message);
        // The payload is kept even when the reply reports failure.
        payload = reply.getPayload();
        return reply.hasSucceeded();
    }

    
    public byte[] getPayload() {
        return payload;
    }

    public void clearPayload()
    {
        // Lets release the resources previously allocated
        payload = null;
    }
}
