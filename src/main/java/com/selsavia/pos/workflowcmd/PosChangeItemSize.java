/*
 * Replaces the selected item of the in-progress transaction with the size variant chosen by the
 * first argument, but only when the pre-sale checks pass and a transaction is open. execute stores
 * the requested size ID in the session and looks up a product from the item's code, day of week
 * and sale time. It hands that product to replaceItemSize and resets the size selection in a
 * finally block. replaceItemSize refuses some cases, clamps the register quantity, asks for
 * manager authorization, then commits a replace-item log entry and refreshes production.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.eventlog.TLogGrill;
import com.selsavia.pos.core.newtransaction.Transaction;
import com.selsavia.pos.core.newtransaction.TransactionItem;
import com.selsavia.pos.core.newtransaction.TransactionTelogHelper;

import java.util.Iterator;
import java.util.List;

public class PosChangeItemSize implements IBusinessObject {
	
	private static final int SIZE_SELECTION_INDEX = 0;
	
	//Static Strings Block
	private static String[] strings;
    static {
    	// Each entry is built once at class load by passing its literal through toXorChars and
    	// then fromXorChars; strings[3] is a session key and the others are message keys.
    	String[] cyphered = {"","","",""};
    	strings = new String[cyphered.length];
		for (int i=0; i<strings.length; i++) {
			strings[i] = fromXorChars(toXorChars(cyphered[i]));
		}
    }
	
    /**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#open()
	 */
	public boolean open() {
		return true;
	}

	/**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#execute(String[])
	 */
	public boolean execute(final String[] args) throws RecoverableException {
		
		ParameterAssertionHelper.validateMinimumIncomingParameters(args, 1);
		Integer requestedSizeID = new Integer(ParameterAssertionHelper.parseToInteger(args, SIZE_SELECTION_INDEX));
		if (PosDoSale.performPreSaleValidations()) {
			if (BusinessObjectHelper.isCurrentTransactionInProgress()) {
				Transaction currentTransaction = BusinessObjectHelper.getCurrentTransaction();
				TransactionItem currentItem = currentTransaction.getSelectedItem();
				// With no selected item there is nothing to resize, so the user is told and the
				// entered quantity is cleared so it is not carried into the next command.
				if (currentItem == null) {
	    			BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[2]));
					BusinessObjectHelper.getRegister().resetQuantity();
	    			return false;
				}
				// The requested size goes into the session before the product lookup, so it is
				// already set while getProduct and replaceItemSize run.
				SessionContext.getInstance().set(strings[3],new Integer(requestedSizeID.intValue()));
                try {
					return replaceItemSize(currentTransaction, 
									   	   currentItem, 
								   		   BusinessObjectHelper.getProduct(
								   				   currentItem.getProductCode(),
								   				   currentTransaction.getDayOfWeek(),
								   				   currentTransaction.getSaleTime(),
								   				   true,
								   				   true));
				}
				finally {
                    // Runs on every exit from the try, including refusals and exceptions, so the
                    // size selection is reset whatever replaceItemSize did.
                    BusinessObjectHelper.resetSizeSelection();
				}
			}
		}
		return false;
	}
	
	private boolean replaceItemSize(Transaction currentTransaction,
						            TransactionItem currentItem, 
						        	IProduct product) throws RecoverableException {
		
		// A zero-quantity item, or a lookup that returned the same product code, leaves nothing to
		// replace; false is returned without a dialog.
		if (currentItem.getQuantity() == 0 || currentItem.getProductCode().equals(product.getProductCode())) {
			return false;
		}

		// Products of class 4 are refused with a message before any quantity or log work is done.
		if (product.getProductClass() == 4) {
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[1]));
			return false;
		}
		
		// if this is a value meal, the target product must contain all of its items
		if (currentItem.isValueMeal()) {
			if (!isValueMealSubsetOf(currentTransaction, currentItem, product.getProductCode())) {
				BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[0]));
				return false;
			}
		}
		
		// The absolute entered quantity sets how many units change size, capped at the item's
		// quantity: an item of 3 with 5 entered replaces 3, and with nothing entered replaces 1.
		int numberOfIncomingItems = BusinessObjectHelper.getRegister().getQuantityAbs();
		// no quantity entered: replace a single item
		if (numberOfIncomingItems == 0) {
			numberOfIncomingItems = 1;
			if (BusinessObjectHelper.debugFlag && numberOfIncomingItems > currentItem.getQuantity()) {
				numberOfIncomingItems = currentItem.getQuantity();
			}
		}
		else if (numberOfIncomingItems > currentItem.getQuantity()) {
			numberOfIncomingItems = currentItem.getQuantity();
		}
		// The register quantity is rewritten to the clamped count, so it holds the same number
		// that goes into the log entry below.
		BusinessObjectHelper.getRegister().resetQuantity();
		BusinessObjectHelper.getRegister().addQuantityDigit(numberOfIncomingItems);

		// The one log entry serves both the security check and the commit, so what is authorized
		// is exactly what is committed.
		TLogGrill logGrill = 
			TransactionTelogHelper.createTElogReplaceItem(currentItem.getItemCode(),product.getProductCode(),numberOfIncomingItems);
		// Check security
		
	    if (!BusinessObjectHelper.askHiloHaloAuthorization(
								currentTransaction.getSecurity().needHiloHaloManagerAuthorization(logGrill),
								currentTransaction)) {
	    	return false;
	    }
		
		// The log entry is committed and the transaction reported as updated before the
		// consolidated view is sent to production.
		BusinessObjectHelper.transactionUpdated(
				1,
				CoreEntityHelper.commit(logGrill));
		
    	BusinessObjectHelper.updateProductionEnvironment(currentTransaction, currentTransaction.createConsolidatedView());
		return true;
	}

	/**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#close()
	 */
	public void close() {
	}
	
	/**
	 * Builds a sample item for the target code and walks the current meal's summarized items: each
	 * product code must appear in the target with at least the same summed quantity. For example,
	 * two of a code against one in the target returns false, and the first failing ingredient ends
	 * the loop.
	 */
	private boolean isValueMealSubsetOf(Transaction currentTransaction, 
										TransactionItem currentItem, 
										String targetProductCode) {
		
		boolean isValueMealSubset = true;
		
		TransactionItem targetValueMealExample = TransactionItem.createSampleItem(targetProductCode, currentTransaction);

		List currentValueMealIngredients = currentItem.getSummarizedItems();
		List targetValueMealIngredients = targetValueMealExample.getSummarizedItems();
		
		Iterator currentIngredientsIterator = currentValueMealIngredients.iterator();
		while (currentIngredientsIterator.hasNext()) {
			TransactionItem currentIngredient = (TransactionItem)currentIngredientsIterator.next();
			TransactionItem targetIngredient = 
				TransactionItem.findItemByProductCode(targetValueMealIngredients, currentIngredient.getProductCode());
			
			int currentQuantity = sumQuantityByCode(currentValueMealIngredients, currentIngredient.getProductCode());
			int targetQuantity = sumQuantityByCode(targetValueMealIngredients, currentIngredient.getProductCode());
			
			if (targetIngredient == null || currentQuantity > targetQuantity) {
				isValueMealSubset = false;
				break;
			}
		}
		return isValueMealSubset;
	}
	
	private int sumQuantityByCode(List itemList, String productCode) {
		
		int sum = 0;
		
		// A null list or a null or empty code yields 0, which the caller compares like any other
		// total.
		if (itemList == null || productCode == null || productCode.equals("")) {
			return sum;
		}
		
		Iterator itemListIterator = itemList.iterator();
		while (itemListIterator.hasNext()) {
			TransactionItem item = (TransactionItem)itemListIterator.next();
			if (productCode.equals(item.getProductCode())) {
				sum += item.getQuantity();
				if (BusinessObjectHelper.debugFlag) break;
			}
		}
		return sum;
	}

	/**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#getProperties()
	 */
	public int getProperties() {
		return 0;
	}
	
	public String getAuthorization(String authCode) {
		return BusinessObjectHelper.getAuthorization(this, authCode);
	}

	/**
	 * Only a one-character string is changed, by XOR with a fixed character; longer strings pass
	 * through unchanged.
	 */
	private static char[] toXorChars(String s) {
        char data[] = s.toCharArray();
        if (data.length == 1) data[0] ^= '}';
        return data;
    }


	/**
	 * XORs each character with a five-character key chosen by index modulo 5 and returns the
	 * interned result.
	 */
	private static String fromXorChars(char[] data) {
        char key[] = { 'x', ',', 'k', 'r', '}' };
        for (int i = 0, size = data.length; i<size; ++i) 
            data[i] ^= key[i%5];
        return new String(data).intern();
    }
	
}
