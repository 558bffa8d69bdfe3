/*
 * Adds a promotion line for the item selected in the current sale. execute refuses to run, showing
 * a localized message and returning false, when the POS is not in sale mode, when there is no
 * current transaction or its sale status is 0, or when a cash drawer is open. It then takes the
 * promo sequence from the first parameter and the quantity from a session entry or the register,
 * and hands both to promoItem. promoItem builds an unsaved promo record, checks the transaction
 * has enough quantity, obtains authorization, commits the record, publishes the update and clears
 * two session entries. Every message and session key comes by index from encodedStrings, built
 * once at class load.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.XMLException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.foreignCurrency.ForeignCurrencyHelper;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.TransactionUpdate;
import com.selsavia.pos.core.eventlog.TLogNewSale;
import com.selsavia.pos.core.newtransaction.Transaction;
import com.selsavia.pos.core.newtransaction.TransactionItem;
import com.selsavia.pos.core.newtransaction.TransactionTelogHelper;

import java.math.BigDecimal;

public class PosDoPromoItem implements IBusinessObject {
	
	/**
	 * Entries are referenced only by index in execute, promoItem and isAuthorized, so reordering
	 * them changes which key each call uses; each entry passes through toKeyChars and then
	 * decodeString once, during static initialization.
	 */
	private static String[] encodedStrings = {
		decodeString(toKeyChars("")),
		decodeString(toKeyChars("")),
		decodeString(toKeyChars("")),
		decodeString(toKeyChars("")),
		decodeString(toKeyChars("")),
		decodeString(toKeyChars("")),
		decodeString(toKeyChars("")),
		decodeString(toKeyChars("")),
		decodeString(toKeyChars("")),
		decodeString(toKeyChars("")),
		decodeString(toKeyChars(""))
};
	public void close() {}//do nothing

	public boolean open() {
		return true; // do nothing
	}

	public int getProperties() {
		
		return 1;
	}

	public boolean execute(String params[]) throws RecoverableException {
		
		
		// Stays 0 when no first parameter is given; promoItem treats a code of 0 differently when
		// the quantity check fails.
		int promoSequence = 0;
		
		if(!BusinessObjectHelper.isPOSInSaleMode())
		{			
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(encodedStrings[2]));
			return false;
		}
		
		Transaction transaction = BusinessObjectHelper.getRegister().getCurrentTransaction();
		
		if( (transaction == null) ||
			(transaction.getSaleStatus() == 0) )
		{			
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(encodedStrings[1]));
			return false;			
		}
		
		if(JposAdaptersHelper.isThereAnyCashDrawerOpened())
		{
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(encodedStrings[0]));
			return false;
		}
		
		// Integer.parseInt throws NumberFormatException for a non-numeric parameter, and that
		// escapes execute.
		if (params.length > 0 && params[0] != null) {
			promoSequence = Integer.parseInt(params[0]);
		}
		int quantity = 0; 
		String value = (String)SessionContext.getInstance().get(encodedStrings[3]);
		if (value != null && !value.equals("")) {
			// Every occurrence of the store decimal separator is stripped before parsing, so with
			// "," as separator a session value "1,0" parses as 10.
			String ds = StoreDB.getInstance().getStoreProfile().getLocalization().getDecimalSeparator();
			String replace = "";
			value = value.replace(ds + replace, "");
			quantity = Integer.parseInt(value);
			// With debugFlag set, the parsed session value is discarded and the register quantity
			// is used instead.
			if (BusinessObjectHelper.debugFlag) {
				quantity = BusinessObjectHelper.getRegister().getQuantity();
			}
		}
		else {
			quantity = BusinessObjectHelper.getRegister().getQuantity();
		}
		
		return promoItem(transaction, quantity, promoSequence);
	}

	/**
	 * Creates the promo item for the selected item and commits it once authorized.
	 * 
	 * @return <code>true</code> if the promo item was committed, <code>false</code> otherwise.
	 */
	private boolean promoItem(Transaction transaction, int quantity, int promoSequenceCode)
	throws RecoverableException
	{
		BusinessObjectHelper.resetQuantityHandlers();
		
		final TransactionItem currentItem = transaction.getSelectedItem();
		
		// The record is only built here; nothing is committed until the quantity check and
		// authorization below both pass.
		TLogNewSale tlogNewSale = TransactionTelogHelper.createTElogPromoItem(
			    transaction,
			    currentItem.getItemCode(),				
				currentItem.getNetUnitPrice(true),
				quantity,
				promoSequenceCode);
		
		// With code 0 the first message is shown and the method returns, unless debugFlag is set;
		// a nonzero code, or debug mode, shows the second message, so code 0 in debug mode shows
		// both.
		if(transaction.isThereEnoughQuantityToPromo(tlogNewSale) == false)
		{
			if(promoSequenceCode == 0)
			{
				BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(encodedStrings[4]));
				
				if(BusinessObjectHelper.debugFlag == false)
					return false;
			}
			
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(encodedStrings[5]));
			
			return false;
			
		}
	
		// isAuthorized consumes the session pre-authorization flag, so it runs only after the
		// quantity check has passed.
		if (isAuthorized()) {
			TransactionItem item = (TransactionItem) CoreEntityHelper.commit(tlogNewSale);
			
			// The same consolidated view is shared by the update event and the production
			// environment refresh.
			IView consolidatedView = transaction.createConsolidatedView();
			
			TransactionUpdate update = new TransactionUpdate(5, transaction, consolidatedView, item);
			update.setInfo(encodedStrings[7], String.valueOf(promoSequenceCode));
			
			BusinessObjectHelper.transactionUpdated(update);
			
			BusinessObjectHelper.updateProductionEnvironment(transaction, consolidatedView);
			
			// The keypad is set from the transaction's gross total, shown with the current
			// currency symbol.
			BigDecimal netAmount = transaction.getGrossTotalAmount();
			
			BusinessObjectHelper.setKeyPadAmount(
					ForeignCurrencyHelper.getCurrencySymbol(),
					netAmount);
			
			SessionContext.getInstance().set(encodedStrings[6], "");
			// This is the key execute reads the quantity from; leaving it empty makes the next
			// call fall back to the register quantity.
			SessionContext.getInstance().set(encodedStrings[3], "");
			
			return true;
		}
		else
			return false;	
		
	}
	
	/** 
	 * Uses a pre-authorization flag from the session, otherwise asks for manager authorization. 
	 */
	private boolean isAuthorized()throws XMLException
	{
		// remove makes a pre-authorization good for one call only; Boolean.valueOf gives false for
		// null or any text other than "true", ignoring case, so a missing flag leads to the
		// manager prompt.
		Boolean authorized = Boolean.valueOf((String) SessionContext.getInstance().remove(encodedStrings[10]));
		
		if(authorized.booleanValue())
			return true;		
		else
			return BusinessObjectHelper.getManagerAuthorization(
					I18nMessage.getInstance().getResourceMessage(encodedStrings[8]),
					encodedStrings[9]);
	}
	
	public String getAuthorization(String paramName) {
		return BusinessObjectHelper.getAuthorization(this, paramName);
	}
	
	/**
	 * XORs the character of a one-character string.
	 */
	private static char[] toKeyChars(String value)
	{
		char[] valueChars = value.toCharArray();
		
		// Only a one-character string is changed; longer strings are returned as plain characters.
		if(valueChars.length == 1)
		{
			valueChars[0] = (char)((int)valueChars[0] ^ (int)'z');
		}
		
		return valueChars;
	}
	
	/**
	 * XORs every character with a rotating five-character key.
	 */
	private static String decodeString(char[] chars)
	{
		final char[] keyChars = new char[]{'l', 'Q', 'D', '.', 'z'};
		
		// The key index wraps with a % 5, so position 5 reuses the first key character, position 6
		// the second, and so on.
		for(int a = 0, total = chars.length; a < total; a++)
		{
			//character xor'ing
			chars[a] = (char)((int)chars[a] ^ (int)keyChars[a % keyChars.length]);
		}
		
		// intern makes equal decoded strings share one instance.
		return new String(chars).intern();
	}

}
