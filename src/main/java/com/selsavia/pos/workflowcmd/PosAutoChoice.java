/*
 * Runs automatic choice resolution on the current sale transaction, optionally restricted to given
 * family groups, then refreshes the views. execute requires sale mode and a transaction in
 * progress. With exactly two arguments led by a fixed marker, it parses the second into
 * family-group indexes and routes to doChoices; otherwise it calls doAutoChoice directly. Both
 * paths hold locks from SaleOptimizerService around the choice calls and turn failures into an
 * asynchronous message rather than an exception. Unless a third argument turns notification off,
 * notifyTransactionUpdated then refreshes the production environment and keypad from a
 * consolidated view.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.unrecoverable.ParameterAssertionException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.ui.UiSyncConnector;
import com.selsavia.drivers.avm.SaleOptimizerService;
import com.selsavia.pos.core.newtransaction.ChoiceAVM;
import com.selsavia.pos.core.newtransaction.Transaction;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PosAutoChoice implements IBusinessObject {
    private static final Log LOG = LogFactory.getLog(PosAutoChoice.class);

	private static String[] texts = {
			decodeToString(toChars("")), //$NON-NLS-1$ [0]
			decodeToString(toChars("")), //$NON-NLS-1$ [1]
			decodeToString(toChars("")), //$NON-NLS-1$ [2]
    		decodeToString(toChars("")), //$NON-NLS-1$	[3]
    		decodeToString(toChars("")), //$NON-NLS-1$	[4]
    		decodeToString(toChars("")), //$NON-NLS-1$ [5]
    		decodeToString(toChars("")), //$NON-NLS-1$	[6]
    		decodeToString(toChars("")), //$NON-NLS-1$	[7]
    		decodeToString(toChars("")), //$NON-NLS-1$	[8]
	};

	public boolean execute(String[] args) throws RecoverableException {
		if (!BusinessObjectHelper.isPOSInSaleMode()) {
			return(false);
		}
		if (!BusinessObjectHelper.isCurrentTransactionInProgress()) {
			return(false);
		}
		boolean doChoice = true;
        boolean notify   = true;
        int[] choiceIndex = null;
        
        // The marker alone, with no family-group list, is rejected as a parameter error.
        if (args.length == 1 && texts[6].equals(args[0])) {
        	throw(new ParameterAssertionException(texts[5],
        			new Object[]{"", ""})); //$NON-NLS-1$
        }
        
        // With the marker and a list, the list is split on texts[8]; an unknown group shows a
        // dialog naming the whole list and returns false.
        if (args.length == 2 && texts[6].equals(args[0])) {
        	doChoice = false;
        	String sFamilyGroups = ParameterAssertionHelper.parseToString(args, 1);
        	
        	String[] sFamilyGroupsArr = sFamilyGroups.split(texts[8]);
        	choiceIndex = new int[sFamilyGroupsArr.length];
        	
        	if (!fillChoiceIndexes(choiceIndex, sFamilyGroupsArr)) {
        		UiSyncConnector.getInstance()
        			.showMessageDialog(I18nMessage.getInstance()
        				.getTextMessage(texts[7], new Object[]{sFamilyGroups}));
        		return(false);
        	}
        }
        // A third argument sets notify, which otherwise stays true; note that three args starting
        // with the marker still run the plain auto choice, because the list branch needs exactly
        // two.
        if (args.length > 2) {
            notify = ParameterAssertionHelper.parseToBoolean(args, 2);
        }
        Transaction transaction = BusinessObjectHelper.getCurrentTransaction();
        if (transaction == null) {
        	return(false);
        }
		if (doChoice) {
			// Throwable is caught so a failure in the choice engine only shows a message; execute
			// still notifies and returns true.
			try {
				synchronized (SaleOptimizerService.getLockAutoChoice()) {
					transaction.getChoice().doAutoChoice();
				}
			} catch (Throwable e) {
				LOG.error(texts[3], e);
				BusinessObjectHelper.getAsynchronousUi()
					.showMessageText(I18nMessage.getInstance()
						.getTextMessage(texts[1])); 
			}
		} else {
			doChoices(transaction, choiceIndex);
		}
        if (notify) {
        	notifyTransactionUpdated();
        }
		return(true);
	}
	
	/**
	 * Maps each group name to its position in IProduct.FAMILYGROUP, keeping the input order; for
	 * example, names at positions 3 and 0 give {3, 0}. It stops at the first unknown name and
	 * returns false, and an empty list also returns false because the flag starts false.
	 */
	private boolean fillChoiceIndexes(int[] choices, String[] familyGroups) {
		boolean choiceIndexFound = false;		
		for (int i = 0; i < familyGroups.length; i++) {
			String fg = familyGroups[i];
			choiceIndexFound = false;

			for (int j = 0; j < IProduct.FAMILYGROUP.length; j++) {
				if (IProduct.FAMILYGROUP[j].equals(fg)) {
					choices[i] = j;
					choiceIndexFound = true;
					break;
				}
			}
			if (!choiceIndexFound) {
				break;
			}
		}
		return(choiceIndexFound);
	}
	
	private void doChoices(Transaction transaction, int[] choiceIndex) {
		// Boolean.valueOf returns false for a missing or non-"true" value, so an absent session
		// entry counts as a linked sale.
		boolean isUnlinkedSale = 
			Boolean.valueOf((String)SessionContext.getInstance().
					get(texts[2])).booleanValue();
		try {
			synchronized (SaleOptimizerService.getLockAutoChoice()) {
				transaction.getChoice().doAutoChoice();
			}
		} catch (Throwable e) {
			LOG.error(texts[3], e);
			BusinessObjectHelper.getAsynchronousUi()
				.showMessageText(I18nMessage.getInstance()
					.getTextMessage(texts[1]));
		}
		// The AVM step runs only for linked sales and only when the auto choice leaves no choice
		// open; if it fails, the sale is cancelled through ChoiceAVM and a message is shown.
		if (!isUnlinkedSale && !transaction.getChoice().hasOpenedChoices()) {
			try {
				synchronized (SaleOptimizerService.getLockAVM()) {
					ChoiceAVM.getChoiceInstance().doChoiceAvm(transaction, choiceIndex);
				}
			} catch (Throwable e) {
				ChoiceAVM.getInstance().cancelSale();
				LOG.error(texts[0], e);
				BusinessObjectHelper.getAsynchronousUi()
					.showMessageText(I18nMessage.getInstance()
						.getTextMessage(texts[4]));
			}
		}
	}

    /**
     * Fetches the current transaction again instead of reusing the one from execute, builds one
     * consolidated view and passes that same view to both updates.
     */
    private void notifyTransactionUpdated() {
        Transaction transaction = BusinessObjectHelper.getCurrentTransaction();
        IView transactionView = transaction.createConsolidatedView();
        
        BusinessObjectHelper.updateProductionEnvironment(transaction, transactionView, true);
        BusinessObjectHelper.updateKeypad(null, transaction.getTenderAmount(), false, null);

        BusinessObjectHelper.transactionUpdated(23, transaction, transactionView);
    }
    
	public void close() {
	}

	public String getAuthorization(String action) {
		return(BusinessObjectHelper.getAuthorization(this, action));
	}

	public int getProperties() {
		return(1);
	}

	public boolean open() {
		return(true);
	}

    private static char[] toChars(String s) {
        char[] b = s.toCharArray();
       
        if (b.length == 1) {
        	b[0] = (char)(b[0] ^ 53);
        }
        return(b);
    }

	/**
	 * XORs each character in place against a five-entry table cycled by i % 5, then interns it.
	 */
	private static String decodeToString(char[] b) {
		for (int i = 0, len = b.length; i < len; i++) {
			b[i] = (char)(b[i] ^ (new int[]{47, 33, 58, 97, 53})[i % 5]);
		}
		return(new String(b).intern());
	}
}
