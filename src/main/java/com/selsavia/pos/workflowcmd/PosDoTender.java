/*
 * Applies a payment to the register's current transaction from a string argument array holding a
 * tender type id, a value and an optional quantity marker. executeTender checks the arguments, POS
 * state and tender type, then takes the received amount from the arguments, the session or the
 * amount due. It gets the change from the transaction's tender manager, enforces the tender's
 * change rules and manager authorization, and records tenders in local and foreign amounts.
 * Subclasses can replace checkPosStatus, performExternalAuth and updateAllDisplays, which run in
 * that order. Message keys come from the strings table, filled once by the static initializer
 * through unmask.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.TenderType;
import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.jpos.wrappers.CashChanger;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.foreignCurrency.ForeignCurrencyHelper;
import com.selsavia.arch.util.types.NumberHelper;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.newtransaction.Transaction;
import com.selsavia.pos.core.newtransaction.TransactionTender;
import com.selsavia.pos.core.newtransaction.TransactionTenders;

import java.math.BigDecimal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PosDoTender implements
		IBusinessObject {

	private static final Log LOG = LogFactory
			.getLog(PosDoTender.class);
	
	/**
	 * Marker value for the tender value argument; when it matches, the amount due is used instead
	 * of a parsed number.
	 */
	private final static String EXACT_CASH;

	/**
	 * Tender ID
	 */
	protected final static int PARAM_TENDER_ID = 0;

	/**
	 * Tender Value
	 */
	protected final static int PARAM_TENDER_VALUE = 1;

	/**
	 * Apply Quantity
	 */
	private final static int PARAM_APPLY_QUANTITY = 2;

	/**
	 * Decoded message keys and texts.
	 */
	private static String[] strings;

	static {
		// The size 27 matches the highest index assigned (26), and every slot is filled before the
		// array is published to strings.
		String[] decoded = new String[27];
		EXACT_CASH = unmask(unmaskChars(""));
		decoded[0] = unmask(unmaskChars(""));
		decoded[1] = unmask(unmaskChars(""));
		decoded[2] = unmask(unmaskChars(""));
		decoded[3] = unmask(unmaskChars(""));
		decoded[4] = unmask(unmaskChars(""));
		decoded[5] = unmask(unmaskChars(""));
		decoded[6] = unmask(unmaskChars(""));
		decoded[7] = unmask(unmaskChars(""));
		decoded[8] = unmask(unmaskChars(""));
		decoded[9] = unmask(unmaskChars(""));
		decoded[10] = unmask(unmaskChars(""));
		decoded[11] = unmask(unmaskChars(""));
		decoded[12] = unmask(unmaskChars(""));
		decoded[13] = unmask(unmaskChars(""));
		decoded[14] = unmask(unmaskChars(""));
		decoded[15] = unmask(unmaskChars(""));
		decoded[16] = unmask(unmaskChars(""));
		decoded[17] = unmask(unmaskChars(""));
		decoded[18] = unmask(unmaskChars(""));
		decoded[19] = unmask(unmaskChars(""));
		decoded[20] = unmask(unmaskChars(""));
		decoded[21] = unmask(unmaskChars(""));
		decoded[22] = unmask(unmaskChars(""));
		decoded[23] = unmask(unmaskChars(""));
		decoded[24] = unmask(unmaskChars(""));
		decoded[25] = unmask(unmaskChars(""));
		decoded[26] = unmask(unmaskChars(""));
		strings = decoded;
	}

	/**
	 * 
	 */
	public boolean execute(String[] arguments) throws RecoverableException {
		return this.executeTender(arguments);
	}
	
	/**
	 * 
	 */
	public boolean executeTender(String[] arguments) throws RecoverableException {
		
		// Read once here; it later changes the quantity reset rule, stops the apply loop after one
		// pass and changes the final message branch.
		boolean debug = BusinessObjectHelper.debugFlag;
		
		PosDoTender.LOG.debug(strings[19]);
		
		BigDecimal receivedAmount;

		// A missing tender id gets the same message (strings[21]) as an unknown tender type below.
		if (arguments == null || arguments.length == 0 || arguments[0] == null) {			
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(
					strings[21]));
			return false;
		}

		//Check POS Status
		if (!this.checkPosStatus()) {			
			return false;
		}

		//Look up tender type.
		TenderType tenderType = StoreDB.getInstance().getTenderTypes().getTenderType(arguments[PosDoTender.PARAM_TENDER_ID]);
		if (tenderType == null) {
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(
					strings[21]));						
			return false;
		}
		
		// When flag 4 is set, end of sale is suppressed later even if the tender manager reports
		// it.
		boolean factoRequired = tenderType.hasFlag(4);

		Transaction transaction = BusinessObjectHelper.getRegister().getCurrentTransaction();
		BigDecimal dueTotalAmount = transaction.getDueTotalAmount();
		BigDecimal localReceived = null;

		// verify if appears value from parameter
		boolean sorted = false;
		// A non-empty session value under strings[16] overrides argument 1 and is removed so it
		// applies to this call only; sorted records this for the foreign-decimal parsing below.
		if ((SessionContext.getInstance().get(
				strings[16]) != null)&&(!("".equals(SessionContext.getInstance().get(strings[16]))))) {
			String aValue = (String) SessionContext.getInstance()
					.remove(
							strings[16]);
			arguments[PosDoTender.PARAM_TENDER_VALUE] = aValue;	
			sorted = true;
		}
		
		//For tender categories 0 and 1 with nothing due and a zero value, the tender value becomes EXACT_CASH.
		if ((tenderType.getTenderCategory() == 0 || tenderType.getTenderCategory() == 1) && dueTotalAmount.signum() == 0 && (new BigDecimal(arguments[PosDoTender.PARAM_TENDER_VALUE])).doubleValue() == 0) {
			arguments[PosDoTender.PARAM_TENDER_VALUE] = PosDoTender.EXACT_CASH;
		}

		//Tender category 6 takes its amount from the session
		if (tenderType.getTenderCategory() == 6) {
			// Category 6 skips all argument checks and takes the amount from session key
			// strings[20], removing it.
			receivedAmount = (BigDecimal) SessionContext.getInstance().remove(
					strings[20]);					
		
		} else {
			
			//If cash amount is null show an error message.
			if (arguments[PosDoTender.PARAM_TENDER_VALUE] == null) {
					
				BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance()
						.getTextMessage(strings[26]));
				return false;		
			}			
			
			//If the cash amount is not EXACT_CASH and less or equals zero, an error message is shown.
			if ((!arguments[PosDoTender.PARAM_TENDER_VALUE].equals(EXACT_CASH)) && (new BigDecimal(arguments[PosDoTender.PARAM_TENDER_VALUE])).doubleValue() <= 0) {
				BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance()
						.getTextMessage(strings[18]));
				return false;					
			}
				
			//EXACT_CASH takes the due amount, any other value is parsed to big decimal.
			if (arguments[PosDoTender.PARAM_TENDER_VALUE].equals(EXACT_CASH)) {
				// In foreign mode the foreign due is the received amount, and localReceived is set
				// to the local due so the exchange step below does not recompute it.
				if (transaction.isOnForeignMode()) {
					receivedAmount = transaction.getForeignDueTotalAmount();
					localReceived = dueTotalAmount;
				} else {
					receivedAmount = dueTotalAmount;
				}
			} else {			
				//Show error if the amount is empty
				if (arguments[PosDoTender.PARAM_TENDER_VALUE].equals("")) {
					BusinessObjectHelper
							.getSynchronousUi()
							.showMessageDialog(I18nMessage
									.getInstance()
									.getTextMessage(
											strings[18]));
					return false;
				}

				// A value from the session in foreign mode is parsed with the foreign currency decimals
				if (sorted && transaction.isOnForeignMode()) {				
					// Only a session-supplied value in foreign mode is parsed with the foreign
					// tender's currency decimals; typed values use the default parse.
					receivedAmount = ParameterAssertionHelper.parseToBigDecimal(
							arguments, PosDoTender.PARAM_TENDER_VALUE,
							transaction.getForeignTenderType().getCurrencyDecimals());
				} else {				
					receivedAmount = ParameterAssertionHelper
						.parseToBigDecimal(
								arguments,
								PosDoTender.PARAM_TENDER_VALUE);
													
				}
			}
		}

		int quantity = 1;
		boolean reset = false;

		// Quantity applies only when a third argument equals strings[13], ignoring case. The
		// register quantity is read and reset so the next command does not reuse it. A negative
		// quantity is made positive and sets reset only in debug mode; zero or positive always
		// sets reset, and zero then records no tender.
		if (arguments.length > 2) {
			if (strings[13]
					.equalsIgnoreCase(arguments[PosDoTender.PARAM_APPLY_QUANTITY])) {
				quantity = BusinessObjectHelper.getRegister().getQuantity();
				BusinessObjectHelper.getRegister().resetQuantity();
				if (quantity < 0) {
					quantity = Math.abs(quantity);
					if (debug) {
						reset = true;
					}					
				} else {
					reset = true;
				}
			}
		}

		TransactionTenders tenders = transaction.getTenderManager();
		BigDecimal partialAmount;
		// Example: received 10, quantity 3, 5 already tendered with this type gives 30 - 5 = 25
		// with reset, or 30 without; with reset the earlier tenders of this type are removed
		// before the new ones are applied.
		if (reset) {
			partialAmount = (receivedAmount
					.multiply(BigDecimal.valueOf(quantity))).subtract(tenders
					.getAcummulatedTender(tenderType));
		} else {
			partialAmount = (receivedAmount
					.multiply(BigDecimal.valueOf(quantity)));
		}
		
		BigDecimal changeAmount = tenders.calculateMultiCurrencyChangeAmount(tenderType, partialAmount);
				
		// A null change result ends the command as a success without recording any tender.
		if (changeAmount == null) {
			return true;
		}
		
		boolean changeIsGreaterThanZero = changeAmount.signum() > 0;		
		BigDecimal maxAllowed = tenderType.getTenderChange().getMaxAllowed();		
		int changeType = tenderType.getTenderChange().getType();
		
		//Validate whether the change can be given or not.
		if (changeIsGreaterThanZero) {
			// Change type 2 refuses any positive change. Type 0 caps change only when maxAllowed
			// is positive; a null or non-positive limit means no cap. Example: change 12 against a
			// limit of 10 shows both amounts and the tender name. Other types accept any change.
			switch (changeType) {
				case 2:
					BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance()
							.getTextMessage(strings[25]));						
					return false;
				
				case 0:
					if (!(maxAllowed==null) && maxAllowed.signum() > 0) {
						if (changeAmount.compareTo(maxAllowed) > 0) {
							
							BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance()
									.getTextMessage(strings[17], 
											new String[] {
												NumberHelper.formatNumber(changeAmount),
												NumberHelper.formatNumber(tenderType.getTenderChange().getMaxAllowed()), 
												tenderType.getTenderName()}));						
							return true;
						}
					}

					break;

				default:
					break;
			}
		}

		//Check for HALO 
		if (!this.checkHaloAuthorization(transaction, tenderType, partialAmount)){
			return false;
		}

		// Flag 2 stores partialAmount as text under strings[24] before performExternalAuth runs.
		if (tenderType.hasFlag(2)) {
			SessionContext.getInstance().set(strings[24], partialAmount.toString());
		}
		
		if (!performExternalAuth(arguments, tenderType, partialAmount, strings[14])) {

			return false;
		}
		
		// Read from the same session key that was passed to performExternalAuth, and removed so it
		// does not carry over to the next tender.
		String extAuth = (String) SessionContext.getInstance().remove(strings[14]);
		
		// an amount left in the session replaces the received amount
		String value = (String) SessionContext.getInstance().remove(strings[23]);
		if (value!=null) {
			try {
				// If the text is not a number, the warning is logged and the earlier
				// receivedAmount is kept.
				receivedAmount = new BigDecimal(value);
			} catch (Exception e) {
				LOG.warn(strings[22],e); 
			}
		}

		BigDecimal foreignReceived;

		// if the tender has the same currency as the local country
		// the local will be the inputed
		if (tenderType.isLocalCurrency()) {
			localReceived = receivedAmount;
			foreignReceived = ForeignCurrencyHelper.exchangeAmount(
					receivedAmount, false);

		} else {
			// if the exchanged was not generated yet
			if (localReceived == null) {
				localReceived = ForeignCurrencyHelper.exchangeAmount(
					receivedAmount, true);
			}
			foreignReceived = receivedAmount;
		}

		// Removal comes after the amounts are final and right before applying, so the accumulated
		// amount subtracted into partialAmount is replaced by the new tenders.
		if (reset) {
			transaction.removeTenders(tenderType);
		}

		// apply tender in local and in the tender foreign currency
		for (int i = 0; i < quantity; i++) {
			// Each pass records one unit amount, not the amount times quantity; persistent tenders
			// are flushed and written at once.
			TransactionTender tender = tenders.applyTender(tenderType,
					localReceived,
					foreignReceived,
					0);			
			tender.setExtAuth(extAuth);
			if (tender.isPersistent()) {
				CoreEntityHelper.write(tenders.flushPersistent(tender));
			}				
			if (debug) {
				break;
			}
		}

		//If is end of sale
		boolean eos = tenders.isEndOfSale() && !factoRequired;
		
		//Received amount shown on the keypad
		
		BigDecimal amountReceived;
		// The keypad shows the transaction's running received total in the tender's own currency,
		// not just this tender's amount.
		if (tenderType.isLocalCurrency()){
			amountReceived = transaction.getReceivedAmount();
		} else {
			amountReceived = transaction.getForeignReceivedAmount();
		}

		//Update UI
		this.updateAllDisplays(tenderType, amountReceived, eos, changeAmount);
		
		//Notify the tender update
		BusinessObjectHelper.transactionUpdated(13);
		
		//Dispense the change at the end of sale
		if (eos && changeAmount.compareTo(BusinessObjectHelper.ZERO) > 0) {
			dispenseChange(changeAmount, tenderType);
		}

		//Tender category 0 without end of sale asks for the next tender.
		if (!eos && tenderType.getTenderCategory() == 0){				
			BusinessObjectHelper.getAsynchronousUi().showMessageText(I18nMessage.getInstance()
					.getTextMessage(strings[15]));	
			if (!debug) {
				return true;
			}			
		}

		BusinessObjectHelper.getAsynchronousUi().clearMessageText();
		
		return true;
	}

	/**
	 * Perform external authorization.
	 * @param arguments
	 * @param tenderType
	 * @param tenderAmount
	 * @param extAuthParam
	 */
	protected boolean performExternalAuth(String[] arguments, TenderType tenderType, BigDecimal tenderAmount, String extAuthParam) {
		return true;
	}

	/**
	 * 
	 * @param partialAmount
	 * @param tenderType
	 */
	private void dispenseChange(BigDecimal partialAmount, TenderType tenderType) {
		CashChanger cashChanger = JposAdaptersHelper.getCashChanger();
		try {
			// Check if there is a cash changer available
			if (cashChanger == null)
				return;
			if ((cashChanger.getTederId() == null)
					|| (tenderType.getTenderChange().getId().equals(
							cashChanger.getTederId()))) {
				cashChanger.dispenseCash(partialAmount.toString());
				PosDoTender.LOG.debug(strings[12]
						+ cashChanger.getDeviceStatus());
			} else {
				PosDoTender.LOG
						.debug(strings[11]);
			}
		} catch (Throwable t) {
			PosDoTender.LOG.error(strings[10], t);
		}
	}

	/**
	 * 
	 * @param transaction
	 * @param tenderType
	 * @param partialAmount
	 * @return
	 */
	private boolean checkHaloAuthorization(Transaction transaction,	TenderType tenderType, BigDecimal partialAmount) throws RecoverableException {
		// The message shows the default halo limit and the cumulative value, each prefixed with
		// the local currency symbol or, for foreign tenders, the tender name. Example: 80 already
		// tendered plus 50 now is shown as 130.
		if (transaction.getSecurity().needHaloTenderManagerAuthorization(tenderType, partialAmount)) {			
			String localCurrency = "";
			if (tenderType.isLocalCurrency()) {			
				localCurrency = StoreDB.getInstance().getStoreProfile().getLocalization().getCurrencySymbol();
			} else {
				localCurrency = tenderType.getTenderName();
			}			
			
			BigDecimal haloLimit = tenderType.getDefaultHaloLimit();
			
			//Sumamos lo acumulado en todos los pagos realizados hasta al momento.
			BigDecimal haloValue = partialAmount.add(transaction.getTenderManager().getAcummulatedTender(tenderType));
			
			String sHaloLimit = localCurrency + NumberHelper.formatNumber(haloLimit);
			String sHaloValue = localCurrency + NumberHelper.formatNumber(haloValue);
			BusinessObjectHelper.getAsynchronousUi().showMessageText(I18nMessage.getInstance()
					.getTextMessage(strings[7], new String[]{sHaloLimit, sHaloValue}));
			
			boolean authorized = BusinessObjectHelper.getManagerAuthorization(I18nMessage.getInstance()
					.getTextMessage(strings[6]), 
					strings[5]);
			
			//If the user hasn't authorization by the authentication manager.
			if (!authorized) {
				return false;
			}
			
			// After approval, the value 2 is stored as the manager authorization on the
			// transaction's security.
			transaction.getSecurity().setManagerAuthorization(2);
			
			if (BusinessObjectHelper.debugFlag) {
				return false;
			}
			
		}
		return true;
	}

	/**
	 * 
	 * @return
	 */
	protected boolean checkPosStatus() {
		
		// Sale mode is checked before the transaction state, and each failure shows its own
		// message.
		if (!BusinessObjectHelper.isPOSInSaleMode()) {
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance()
					.getTextMessage(strings[8]));
			return false;
		}

		if (!BusinessObjectHelper.isCurrentTransactionInProgress()) {
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance()
					.getTextMessage(strings[9]));
			return false;
		}
		
		return true;
	}
	
	/**
	 * 
	 * @param tenderType
	 * @param receivedAmount
	 * @param endOfSale
	 * @param changeAmount
	 */
	protected void updateAllDisplays(TenderType tenderType, BigDecimal receivedAmount, boolean endOfSale, BigDecimal changeAmount) {
		// Writes the tender details to standard output, then pushes the values to the keypad.
		System.out.println(strings[1]);
		System.out.println(strings[0]+tenderType.getTenderName());
		System.out.println(strings[2]+receivedAmount);
		System.out.println(strings[3]+endOfSale);
		System.out.println(strings[4]+changeAmount);
		
		BusinessObjectHelper.updateKeypad(tenderType, receivedAmount, endOfSale,
				changeAmount);		
	}

	public void close() {
	}

	public String getAuthorization(String authId) {
		return BusinessObjectHelper.getAuthorization(this, authId);
	}

	public int getProperties() {
		return 1;
	}

	public boolean open() {
		return true;
	}

	// Prepares a masked string for decoding
	private static char[] unmaskChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x1f;
		}
		return chars;
	}

	// Decodes a masked string with a rotating XOR key
	private static String unmask(char[] chars) {
		int length = chars.length;
		for (int i = 0; i < length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 97;
					break;
				case 1:
					key = 119;
					break;
				case 2:
					key = 93;
					break;
				case 3:
					key = 59;
					break;
				default:
					key = 31;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
