/*
 * Records a cash drawer status event in the transaction log and refreshes the drawer status shown
 * in the UI. execute takes a drawer name, an integer status and an authorized flag, and writes a
 * line to CashDrawer.log. Status 0 commits event 44 with a manager id that an earlier step left in
 * SessionContext. Any other status commits event 12 when authorized and 35 when not, with an empty
 * manager id. If the last transaction's sale status changed during the commit, a consolidated view
 * of it is sent to BusinessObjectHelper.updateProductionEnvironment.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.ITransaction;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.jpos.wrappers.CashDrawer;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.eventlog.TlogText;

public class PosCashDrawerEvent implements IBusinessObject {

	/**
	 * Parameter indexes of the incoming data
	 */
	private static final int PARAM_DRAWER_NAME = 0;
	private static final int PARAM_DRAWER_STATUS = 1;
	private static final int PARAM_AUTHORIZED_EVENT = 2;

	/**
	 * Text pieces for CashDrawer.log messages, plus the prefix of the session key (labels[5]).
	 */
	private static String[] labels = new String[] {
		decode(prepare("")),
		decode(prepare("")),
		decode(prepare("")),
		decode(prepare("")),
		decode(prepare("")),
		decode(prepare("")),
	};

	
	/**{@inheritDoc}*/
	public boolean execute(String[] inputData) throws RecoverableException {

		// Check the number of incoming parameters
		ParameterAssertionHelper.validateTotalOfIncomingParameters(inputData, 3);
		
		// Gets all valid input parameters
		String drawerName            = ParameterAssertionHelper.parseToString(inputData, PARAM_DRAWER_NAME);
		int drawerStatus             = ParameterAssertionHelper.parseToInteger(inputData,  PARAM_DRAWER_STATUS);
		boolean authorizedDrawerOpen = ParameterAssertionHelper.parseToBoolean(inputData,   PARAM_AUTHORIZED_EVENT);
		
		// -1 marks that there is no last transaction, so the comparison after the commit is
		// skipped.
		int currentSaleStatus = -1;
		
		ITransaction currentTransaction = BusinessObjectHelper.getRegister().getLastTransaction();
		if (currentTransaction != null) {
			currentSaleStatus = currentTransaction.getSaleStatus();
		}
		
		TlogText openCloseTlogText = null;
		
		// The key joins the prefix, the status and the drawer name; for example status 0 and
		// drawer "D1" give labels[5] + "0D1".
		String managerIdKey = labels[5] + drawerStatus + "" + drawerName;
		
		String managerIdString = (String)SessionContext.getInstance().get(managerIdKey);
		// The entry is removed as soon as it is read, so a stored manager id is used by one event
		// only.
		SessionContext.getInstance().remove(managerIdKey);
		
		if (drawerStatus == 0) {
			CashDrawer.log(labels[4] + drawerName + labels[3]);
			// A missing manager id is logged as an empty string.
			if (managerIdString == null) {
				managerIdString = ""; 
			}
			openCloseTlogText = TELogHandler.createTlogCashDrawerEvent(44, drawerName, managerIdString);
		} else {
			CashDrawer.log(labels[4] + drawerName + labels[2] + (authorizedDrawerOpen ? labels[1] : labels[0]));
			// Event code 12 is used when the drawer event was authorized and 35 when it was not;
			// the manager id is always empty here.
			openCloseTlogText = TELogHandler.createTlogCashDrawerEvent(authorizedDrawerOpen ? 12 : 35,
					drawerName, "");
		}
		CoreEntityHelper.commit(openCloseTlogText);

		// The sale status is read again after the commit, and only a change triggers the update.
		if ((currentSaleStatus != -1) && ((currentTransaction.getSaleStatus() != currentSaleStatus))) {
			BusinessObjectHelper.updateProductionEnvironment(currentTransaction, currentTransaction.createConsolidatedView());
		}
		// Refresh the UI status
		BusinessObjectHelper.getAsynchronousUi().setDrawerStatus(drawerStatus);
		
		return true;
	}

	public boolean open() {
		return true;
	}

	public void close() {
	}
	
	/** {@inheritDoc} */
	public String getAuthorization(String type) {
		return BusinessObjectHelper.getAuthorization(this, type);	
	}

	public int getProperties() {
		return 1;
	}

	// Decoding of the protected string constants
	private static char[] prepare(String s) {
		// Only a one-character input is XORed with 0x35 before decode.
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x35;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		// Each character is XORed with a key picked by index mod 5 from 78, 65, 29, 114 and 53.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 78;
					break;
				case 1:
					key = 65;
					break;
				case 2:
					key = 29;
					break;
				case 3:
					key = 114;
					break;
				default:
					key = 53;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
