/*
 * Switches customer displays between a paused state with an optional message and their normal
 * state. When unpausing, the displays are opened if the POS is in sale mode and closed otherwise.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;

		/**
 * Pauses and unpauses customer display.
 *
 * {function none}
 * 
 */
public class PosTogglePause implements IBusinessObject
{
    private static final int PARAM_STAUS = 0;
    private static final int PARAM_MESSAGE = 1;

    public boolean execute(String [] params) throws RecoverableException
    {
        int current = 0;
        // Exactly two parameters are required: a boolean pause flag and a message, which may be
        // null.
        ParameterAssertionHelper.validateTotalOfIncomingParameters(params, 2);
        boolean isPaused = ParameterAssertionHelper.parseToBoolean(params, current++);
        String message = null;
        // A non-null message is passed through I18nMessage.decode; a null message stays null and
        // is handed to pauseCustomerDisplays as is.
        if(params[current] != null)
            message = I18nMessage.getInstance().decode(ParameterAssertionHelper.parseToString(params, current));
        if (isPaused)
        {
            JposAdaptersHelper.pauseCustomerDisplays( message );
            return true;
        }
        // Unpausing restores the display state that fits the current mode rather than always
        // reopening the displays.
        if( BusinessObjectHelper.isPOSInSaleMode() )
            JposAdaptersHelper.openCustomerDisplays();
        
        else
            JposAdaptersHelper.closeCustomerDisplays();
        return true;
    }
    public boolean open()
    {
        return true;
    }
    public void close()
    {
    }
    public int getProperties()
    {
        return 1;
    }
    public String getAuthorization(String action)
    {
        return BusinessObjectHelper.getAuthorization(this, action);
    }
}
