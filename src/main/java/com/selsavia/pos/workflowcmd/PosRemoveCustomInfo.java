/*
 * Commits a telog record that removes one custom-info entry from the current transaction, using
 * the first parameter as the entry's key, and always returns true after the commit.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.newtransaction.TransactionTelogHelper;

public class PosRemoveCustomInfo
    implements IBusinessObject
{
    private static final int PROPERTY_KEY = 0;

    public PosRemoveCustomInfo()
    {
    }

    public boolean execute(String args[])
        throws RecoverableException
    {
        // Checks the parameter count against 1 before args[0] is read.
        ParameterAssertionHelper.validateTotalOfIncomingParameters(args, 1);
        CoreEntityHelper.commit(TransactionTelogHelper.createTElogRemoveCustomInfo(ParameterAssertionHelper.parseToString(args, 0)));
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

    public String getAuthorization(String businessObjectName)
    {
        return BusinessObjectHelper.getAuthorization(this, businessObjectName);
    }
}
