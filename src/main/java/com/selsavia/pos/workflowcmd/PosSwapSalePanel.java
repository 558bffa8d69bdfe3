package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;

/**
 * Swap sale panels between currently active (if there is any) and the one represented by the
 * parameter.
 */
public class PosSwapSalePanel implements IBusinessObject {

    /** Parameter representing the direction. */
    private static final int PARAM_DIRECTION = 0;

    /** 
     * Default constructor.
     */
    public PosSwapSalePanel() {
        super();
    }

    /**
     * Swap sale panels between currently active (if there is any) and the one represented by the
     * parameter.
     * 
     * @param args
     *            The direction of the swap to be performed.
     */
    public boolean execute(String[] args) throws RecoverableException {

        //-------------------------------------------------------------------
        // Parameter Assertion - total of incoming parameters
        //-------------------------------------------------------------------
        ParameterAssertionHelper.validateTotalOfIncomingParameters(args, 1);

        String direction = ParameterAssertionHelper.parseToString(args, PARAM_DIRECTION);

        // Swap the passed type of sale panel
        BusinessObjectHelper.getAsynchronousUi().swapSalePanel(direction);
        
        return true;
    }

    public boolean open() {
        return true;
    }

    public void close() {
    }

    public int getProperties() {
        return 0;
    }

    /**
     * Gets the authorization requirement for this command
     * 
     * @param arg
     *            Command parameter.
     * @return The authorization requirement for this command.
     */
    public String getAuthorization(String arg) {
        return BusinessObjectHelper.getAuthorization(this, arg);
    }

}
