/*
 * Succeeds only when a current transaction exists and its kind equals the integer given as the
 * single required parameter; with no current transaction it returns false.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.ITransaction;
import com.selsavia.arch.exception.RecoverableException;

public class PosCheckTransactionKind implements IBusinessObject {

	private static final int	PARAM_KIND	= 0;

	public PosCheckTransactionKind() {
	}

	public boolean open() {
		return true;
	}

	public boolean execute(String[] parameters) throws RecoverableException {

		ParameterAssertionHelper.validateTotalOfIncomingParameters(parameters, 1);
		int transactionKind = ParameterAssertionHelper.parseToInteger(parameters, PARAM_KIND);

		ITransaction transaction = BusinessObjectHelper.getCurrentTransaction();

		if(transaction == null) {
			return false;
		}

		// Compares with ==, so the parameter must be the exact numeric kind: 2 matches only a
		// transaction whose getKind returns 2.
		return transactionKind == transaction.getKind();
	}

	public void close() {
	}

	public int getProperties() {
		return 0;
	}

    public String getAuthorization(String command) {
    	return BusinessObjectHelper.getAuthorization(this, command);
    }
}
