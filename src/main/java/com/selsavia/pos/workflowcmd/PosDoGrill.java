/*
 * Changes grill-component quantities on the current transaction. execute parses parallel lists of
 * quantities, component names and optional parent positions, then tries doGrillItem for each
 * quantity against each component until one change succeeds. doGrillItem looks up the component,
 * turns a zero quantity into the change back to its default, applies it and announces the updated
 * grill view.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.UiException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.pos.core.newtransaction.Transaction;
import com.selsavia.pos.core.newtransaction.TransactionGrill;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This command implements additional products for the transaction
 */
public class PosDoGrill implements IBusinessObject {
	private static final Log LOG;
	
	public boolean open() {
		return true;
	}

	/**
	 * Needs at least two parameters. When not in sale mode it returns plain false, without
	 * before/after hooks.
	 */
	public boolean execute(String[] parameters) throws RecoverableException {
		// Check parameters
		ParameterAssertionHelper.validateMinimumIncomingParameters(parameters, 2);

		// PreCondition:
		// The POS must be in sale mode (if completing a sale)
		if (!BusinessObjectHelper.isPOSInSaleMode()) {
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(
					I18nMessage.getInstance().getTextMessage(strings[3]));
			return false;
		}
		String[] quantities = ParameterAssertionHelper.parseToStringArray(parameters, 0);
		String[] grilled_components = ParameterAssertionHelper.parseToStringArray(parameters, 1);
		String[] member = null;
		if (parameters.length > 2) {
			member =ParameterAssertionHelper.parseToStringArray(parameters,2);
		}
		
		// Every quantity is tried against every component, and member is indexed by component, so
		// it needs one entry per component. Dialogs are shown only for a request of one quantity
		// and one component; for example, quantities {"1","2"} try each component twice with no
		// messages. A non-numeric quantity makes parseInt throw NumberFormatException.
		for (int i = 0; i < quantities.length; i++) {
			for (int j = 0; j < grilled_components.length; j++) {
				if (doGrillItem(grilled_components[j], Integer.parseInt(quantities[i]), // int quantity
						member != null ? Integer.parseInt(member[j]) : 0, // int len_parent_position
						quantities.length == 1 && grilled_components.length == 1))
					return true;
			}
		}

		return false;
	}
	
	public void close() {
	}

	public int getProperties() {
		return 1;
	}

	public String getAuthorization(String parameter) {
		return BusinessObjectHelper.getAuthorization(this, parameter);
	}

	/**
	 * Returns true only when the component exists and the grill accepts the change; doMessage
	 * decides whether a refusal is also shown as a dialog.
	 */
	public boolean doGrillItem(String component, int quantity,int len_parent_position, boolean doMessage)
			throws UiException {
		int int_quantity;
		int int_len_parent_position = len_parent_position;

		Transaction tx = BusinessObjectHelper.getCurrentTransaction();
		
		TransactionGrill.GrillableItem grill_item = tx.getGrill().getGrillComponent(component);
		// PreCondition
		// the grill component must be valid
		if (grill_item == null) {
			LOG.warn(strings[1]);
			if(doMessage){
				BusinessObjectHelper.getSynchronousUi().showMessageDialog(
						I18nMessage.getInstance().getTextMessage(strings[0]));
			}

			return false;
		}
		// a zero quantity restores the default quantity
		if (quantity == 0) {
			// Example: current quantity 3 and default 1 give -(3 - 1) = -2, a change that brings
			// the quantity back to 1.
			int_quantity = -(grill_item.getQuantity() -grill_item.getItem().getDefaultQuantity());
		} else {
			int_quantity = quantity;
		}
		
		// Everything is ok, we can try to adding grill item
		TransactionGrill.GrillableItem modificationTest=tx.getGrill().modifyComponent(grill_item,int_quantity,int_len_parent_position);
		if (modificationTest!=null) {
			// Update code 2 reports the grill's consolidated view together with the changed item.
			BusinessObjectHelper.transactionUpdated(2,tx,tx.getGrill().createConsolidatedView(), modificationTest.getItem());

			return true;
		} else {
			if(doMessage){
				BusinessObjectHelper.getSynchronousUi().showMessageDialog(
						I18nMessage.getInstance().getTextMessage(strings[2]));
			}
			
			return false;
		}
	}
    
    
    private static String[] strings={decode(toChars("")),
									decode(toChars("")),
									decode(toChars("")),
									decode(toChars(""))	};
    
    
    
    static Class logClassRef;
    /**
     * Converts ClassNotFoundException into NoClassDefFoundError, failing static initialization
     * when the log class is absent.
     */
    static Class classForName(String str) {
    	  try {
    	    return Class.forName(str);
    	  } catch (ClassNotFoundException e) {
    	    throw new NoClassDefFoundError(e.getMessage());
    	  }
    }
    private static char[] toChars(String s) {
    	char[] chars=s.toCharArray();if(chars.length==0x1) chars[0]^=0x61;
    	return chars;
    }
    /**
     * XORs each character in place with one of five key values, chosen by index mod 5;
     * one-character inputs first get an extra XOR in toChars.
     */
    private static String decode(char[] encoded){
    	for (int i = 0; i < encoded.length; i++) {
    		encoded[i]^=
        								((i % 5) == 0?0x36L:
        								((i % 5) == 1?0x52L:
        								((i % 5) == 2?0x49L:
        								((i % 5) == 3?0x21L:
        								0x61L))));
    	}
    	
    	return new String(encoded).intern();
    }
    static{
    	// The log class is resolved by name once and cached in logClassRef.
    	LOG = LogFactory.getLog((logClassRef == null) ? (logClassRef = classForName(decode(toChars(""))))
 : logClassRef);
    }
}
