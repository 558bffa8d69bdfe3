package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;

public class PosShowTax implements IBusinessObject {

    /**
     * Default constructor.
     */
    public PosShowTax() {
        super();
    }

    /**
     * Does nothing and always succeeds.
     * 
     * @param params
     *            A parameter list.
     */
    public boolean execute(String[] params) throws RecoverableException {
        return true;
    }

    public int getProperties() {
        return 1;
    }

    public boolean open() {
        return true;
    }

    public void close() {
    }

    /**
     * Gets the authorization requirement for this command.
     * 
     * @param arg
     *            Command parameter.
     * @return The authorization requirement for this command.
     */
    public String getAuthorization(String arg) {
        return BusinessObjectHelper.getAuthorization(this, arg);
    }

}
