/*
 * Asks the UI through UiConnector to run command 11 and always reports success, with no sale-mode
 * or transaction checks.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.ui.UiConnector;

public class PosReloadScreen
    implements IBusinessObject
{
    public PosReloadScreen()
    {
    }

    public boolean open()
    {
        return true;
    }

    public void close()
    {
    }

    public boolean execute(String params[])
        throws RecoverableException
    {
        // Sends the command, and success is reported as soon as it is sent.
        UiConnector.getInstance().sendCommand(11);
        return true;
    }

    public int getProperties()
    {
        return 1;
    }

    public String getAuthorization(String businessObjectName)
    {
        return BusinessObjectHelper.getAuthorization(this, businessObjectName);
    }
}
