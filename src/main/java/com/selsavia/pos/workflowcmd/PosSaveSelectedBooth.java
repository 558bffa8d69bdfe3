package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.newtransaction.Transaction;
import com.selsavia.pos.core.newtransaction.TransactionTelogHelper;

/**POS_SaveSelectedBooth ( BoothNum )
    - This command is used to save the Booth number selected by the operator
    into the transaction log of the current transaction.
 *
 */
public class PosSaveSelectedBooth implements IBusinessObject {
    
    /** {@inheritDoc} */
    public boolean open() {
        return true;
    }

    /** {@inheritDoc} */
    public boolean execute(final String[] parguments) throws RecoverableException {
        Transaction trans = BusinessObjectHelper.getCurrentTransaction();
        if (trans != null){
            CoreEntityHelper.commit(TransactionTelogHelper.createTElogSelectedBooth(parguments[0]));
        }
        return true;
    }

    /** {@inheritDoc} */
    public void close() {
    }

    /** {@inheritDoc} */
    public int getProperties() {
        return 1;
    }

    /** {@inheritDoc} */
    public String getAuthorization(final String pCode) {
        return BusinessObjectHelper.getAuthorization(this, pCode);
    }
}
