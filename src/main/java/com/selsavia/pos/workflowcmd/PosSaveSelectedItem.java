/*
 * Sets a product code as the selected item of the register's current transaction. It returns false
 * only when there is no current transaction. The argument count is checked only after that test,
 * so with no transaction the arguments are never examined.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.exception.RecoverableException;

/**POS_SaveSelectedItem ( ProductCode )
  - Saves the selected item for the given product code into the current transaction.
 *
 */
public class PosSaveSelectedItem implements IBusinessObject {
    
    /* IBusinessObjects input parameters */
    private static final int PARAM_SELECTED_PRODUCT_CODE = 0;
    
    /** {@inheritDoc} */
    public boolean open() {
        return true;
    }

    /** {@inheritDoc} */
    public boolean execute(final String[] parguments) throws RecoverableException {
        IRegister reg = BusinessObjectHelper.getRegister();
        if (reg.getCurrentTransaction() != null){
            // Exactly one argument, the product code, is expected once a transaction exists.
            ParameterAssertionHelper.validateTotalOfIncomingParameters(parguments, 1);
            String prodCode = ParameterAssertionHelper.parseToString(parguments, PARAM_SELECTED_PRODUCT_CODE);
            try {
                reg.getCurrentTransaction().setSelectItem(prodCode);
            } catch (Throwable th) {
            }
        }else{
            return false;
        }
        // Returned whenever a current transaction exists, whatever the outcome of setSelectItem.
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
