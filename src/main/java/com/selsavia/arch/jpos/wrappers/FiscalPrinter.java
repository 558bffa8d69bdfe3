/*
 * Adapts a JavaPOS fiscal printer control to the driver framework. onInitialize registers the
 * entry, then opens, claims, enables and subscribes to status updates; only then does it mark the
 * wrapper working. onFinalize undoes this only while working. Every other device method checks the
 * working flag and either passes straight to the control or throws a JposException with code 0 and
 * a localized message, so nothing reaches the device before a successful initialize or after
 * finalize. Status updates go to CashDrawer.updateDrawerStatus under this printer's logical name,
 * marked authorized only when directIO command 5012 came first.
 */
package com.selsavia.arch.jpos.wrappers;

import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.datatypes.IDriverEventAdapter;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.unrecoverable.I18nJposException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.jpos.core.JposEntryRegistryHelper;

import java.util.Map;

import jpos.JposException;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implements StatusUpdateListener so that onInitialize can register this wrapper on its own
 * control.
 */
public class FiscalPrinter implements IDriverEventAdapter, StatusUpdateListener {
	private Log log = LogFactory.getLog(FiscalPrinter.class);
	private String logicalName;
	/**
	 * Each wrapper creates its own control, so one instance drives one logical name.
	 */
	private jpos.FiscalPrinter printer = new jpos.FiscalPrinter();
	/**
	 * True only between a successful onInitialize and a successful onFinalize; it is the single
	 * guard every device method checks.
	 */
	private boolean working = false;
	/**
	 * Armed by directIO command 5012 and cleared by the next status update, which it marks as
	 * authorized.
	 */
	private boolean cashDrawerPending;
	/**
	 * Texts by position: [0] the message key for the not-working error, [2] and [7] the
	 * configuration keys for logical and service name, and the rest log and exception texts.
	 */
	private static String[] STRINGS = {decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars(""))};
	
	public String getLogicalName() {
		return logicalName;
	}

	/**
	 * Null until onInitialize succeeds, like the logical name.
	 */
	public String getServiceName() {
		return serviceName;
	}
	
	public boolean isWorking() {
		return working;
	}

	private String serviceName;
	/**
	 * Does nothing unless working. The device is disabled, closed and removed from the registry in
	 * that order, and working is cleared only when all three succeed, so after a failure a later
	 * call tries again.
	 */
	public void onFinalize() throws RecoverableException {
		try {
			if (working) {
				printer.setDeviceEnabled(false);
				printer.close();
				JposEntryRegistryHelper.removeRegistryEntry(logicalName);
				working = false;
			}
		} catch (JposException e) {
			// Any JposException from those steps is rethrown as an I18nJposException keyed by
			// STRINGS[9].
			throw new I18nJposException(STRINGS[9], e);
		}
	}

	/**
	 * The fields are written only after every device step succeeds, so a failure leaves the
	 * wrapper not working. A missing configuration key makes get return null and getValue throw
	 * NullPointerException, outside the JposException catch.
	 */
	public void onInitialize(Map parametersMap) throws RecoverableException {
		try {
			String logicalName = ((Parameter)parametersMap.get(STRINGS[2])).getValue();
			String servieName = ((Parameter)parametersMap.get(STRINGS[7])).getValue();
			log.info(STRINGS[6] + logicalName + STRINGS[4]);
			// The registry entry is written before open so the control can find the logical name.
			JposEntryRegistryHelper.handleRegistryEntry(logicalName, servieName, parametersMap);
			printer.open(logicalName);
			// Waits at most 1000 ms for exclusive access to the device.
			printer.claim(1000);
			printer.setDeviceEnabled(true);
			// The listener is added after enabling, so status events raised before this line are
			// not forwarded.
			printer.addStatusUpdateListener(this);
			this.logicalName = logicalName;
			this.serviceName = servieName;
			working = true;
			log.info(STRINGS[1] + logicalName + STRINGS[3]);
		} catch (JposException e) {
			throw new I18nJposException(STRINGS[5], e);
		}
	}

	/**
	 * Prints on station 0; the two-argument overload below takes the station from the caller.
	 */
	public void printNormal(String data) throws JposException {
		if(working) {
			printer.printNormal(0, data);	
		} else {
			// Every method here uses the same rejection: error code 0 with the localized
			// STRINGS[0] message.
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}
	}

	/**
	 * The control writes into the one-element array; the first element is returned, null if the
	 * control left it unset.
	 */
	public String getDate() throws JposException{
		String[] date = {null};
		if(working) {
			printer.getDate(date);
			return (date != null && date.length > 0 ? date[0] : null);
			
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}
	}

	/**
	 * The text is passed as given, without any format check here.
	 */
	public void setDate(String date) throws JposException{
		if(working){
			printer.setDate(date);
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}
	}

	/**
	 * Passthrough guarded by the working flag, like the methods that follow.
	 */
	public void resetPrinter()throws JposException  {
		if(working){
			printer.resetPrinter();
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}
		
	}
	
	/**
	 * The four error getters read the control's error properties as they are, with no caching.
	 */
	public int getErrorLevel()throws JposException{
		if(working){
			return printer.getErrorLevel();
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}
	}

	public int getErrorOutID()throws JposException{
		if(working){
			return printer.getErrorOutID();
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}
	}

	public int getErrorState()throws JposException{
		if(working){
			return printer.getErrorState();
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}
	}

	public String getErrorString()throws JposException{
		if(working){
			return printer.getErrorString();
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}
	}	

	/**
	 * Returns the control's printer state unchanged.
	 */
	public int getPrinterState() throws JposException {
		if(working){
			return printer.getPrinterState();
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}
	}

	/**
	 * No document sequence is tracked here; begin, line and end calls go straight to the control
	 * in whatever order callers use.
	 */
	public void beginFiscalDocument(int documentAmount)throws JposException {
		if(working){
			printer.beginFiscalDocument(documentAmount);
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}
		
	}

	public void endFiscalDocument()throws JposException{
		if(working){
			printer.endFiscalDocument();
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}
	}
	
	/**
	 * Each line is forwarded as one call, with no buffering.
	 */
	public void printFiscalDocumentLine(String documentLine)throws JposException{
		if(working){
			printer.printFiscalDocumentLine(documentLine);
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}
		
	}

	/**
	 * As with fiscal documents, non-fiscal begin and end are not paired or checked by this
	 * wrapper.
	 */
	public void beginNonFiscal() throws JposException {
		if(working){
			printer.beginNonFiscal();
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}	
	}

	public void endNonFiscal()  throws JposException{
		if(working){
			printer.endNonFiscal();
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}
	}

	/**
	 * Caller picks the station; the one-argument form fixes it at 0.
	 */
	public void printNormal(int station, String data)throws JposException {
		if(working){
			printer.printNormal(station, data);
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}
	}

	
	/**
	 * Price and unitPrice go to the control as long values, with no scaling or rounding here.
	 */
	public void printRecItem(String description, long price, int quantity,int vatInfo, long unitPrice, String unitName) throws JposException{
		if(working){
			printer.printRecItem(description, price, quantity, vatInfo, unitPrice, unitName);
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}		
	}

	
	/**
	 * Adjustment type, amount and VAT info are passed through unchanged.
	 */
	public void printRecItemAdjustment(int adjustmentType, String description,long amount, int vatInfo) throws JposException {
		if(working){
			printer.printRecItemAdjustment(adjustmentType, description, amount, vatInfo);
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}
	}

	/**
	 * Passes the message text to the control unchanged.
	 */
	public void printRecMessage(String message) throws JposException {
		if(working){
			printer.printRecMessage(message);
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}
	}

	/**
	 * Description and amount are passed through unchanged.
	 */
	public void printRecNotPaid(String description, long amount)throws JposException {
		if(working){
			printer.printRecNotPaid(description, amount);
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}	
	}

	/**
	 * Refund amount is passed as given; no sign change here.
	 */
	public void printRecRefund(String description, long amount, int vatInfo)throws JposException {
		if(working){
			printer.printRecRefund(description, amount, vatInfo);
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}
	}

	/**
	 * Passes the subtotal amount to the control unchanged.
	 */
	public void printRecSubtotal(long amount)throws JposException {
		if(working){
			printer.printRecSubtotal(amount);
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}
	}

	/**
	 * Same passthrough for adjustments applied to the subtotal.
	 */
	public void printRecSubtotalAdjustment(int adjustmentType,
			String description, long amount) throws JposException {
		if(working){
			printer.printRecSubtotalAdjustment(adjustmentType, description, amount);
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}

	}

	/**
	 * Total and payment are passed separately; no comparison between them is made here.
	 */
	public void printRecTotal(long total, long payment, String description) throws JposException {
		if(working){
			printer.printRecTotal(total, payment, description);
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}
	}

	/**
	 * Voids through the control with the given description.
	 */
	public void printRecVoid(String description)throws JposException {
		if(working){
			printer.printRecVoid(description);
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}	
	}

	/**
	 * All six item fields are forwarded in the same order the control takes them.
	 */
	public void printRecVoidItem(String description, long amount,int quantity, int adjustmentType, long adjustment, int vatInfo)throws JposException {
		if(working){
			printer.printRecVoidItem(description, amount, quantity, adjustmentType, adjustment, vatInfo);
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}
	}

	/**
	 * The control writes its answer into vatIndex, so the caller reads the result from that array.
	 */
	public void getVatEntry(int entryType, int vatKey,
			int[] vatIndex) throws JposException {
		if(working){
			printer.getVatEntry(entryType, vatKey, vatIndex);
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}
		
	}

	/**
	 * This wrapper keeps no VAT state between setVatValue and setVatTable; both go straight to the
	 * control.
	 */
	public void setVatTable() throws JposException {
		if(working){
			printer.setVatTable();
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}
		
	}

	/**
	 * Value text is forwarded without parsing.
	 */
	public void setVatValue(int vatId, String vatValue)	throws JposException {
		if(working){
			printer.setVatValue(vatId, vatValue);
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}	
	}

	/**
	 * The X and Z reports are separate passthroughs.
	 */
	public void printXReport()throws JposException {
		if(working){
			printer.printXReport();
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}
	}

	/**
	 * Same guard and passthrough as printXReport.
	 */
	public void printZReport()throws JposException {
		if(working){
			printer.printZReport();
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}
	}
	
	/**
	 * Line number and text are not range-checked here.
	 */
	public void setHeaderLine(int lineNumber, String text, boolean doubleWidth) throws JposException {
		if(working){
			printer.setHeaderLine(lineNumber, text, doubleWidth);
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}
	}

	/**
	 * Both ids are forwarded in one call.
	 */
	public void setPOSID(String posID, String cashierID) throws JposException {
		if(working){
			printer.setPOSID(posID, cashierID);
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}
	}

	/**
	 * Passes the store fiscal id to the control unchanged.
	 */
	public void setStoreFiscalID(String storeFiscalID)throws JposException {
		if(working){
			printer.setStoreFiscalID(storeFiscalID);
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}	
	}

	/**
	 * Like setHeaderLine, no range check on the line number.
	 */
	public void setTrailerLine(int lineNumber, String text, boolean doubleWidth)throws JposException {
		if(working){
			printer.setTrailerLine(lineNumber, text, doubleWidth);
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}
	}

	/**
	 * Only command 5012 arms cashDrawerPending, and it does so before the control call, so an
	 * update raised during the call is already marked. If directIO throws, the flag stays set
	 * until the next update.
	 */
	public void directIO(int command, int[] data, Object object) throws JposException {
		if(working)
		{
			// the next status update is reported as following this command
			if (command == 5012)
				cashDrawerPending = true;
			printer.directIO(command, data, object);
			return;
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}
	}

	/**
	 * The printHeader flag is passed through to the control as given.
	 */
	public void beginFiscalReceipt(boolean printHeader)	throws JposException {
		if(working){
			printer.beginFiscalReceipt(printHeader);
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}
	}

	public void endFiscalReceipt(boolean printHeader) throws JposException {
		if(working){
			printer.endFiscalReceipt(printHeader);
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}
	}

	/**
	 * Passes the cash amount through unchanged.
	 */
	public void printRecCash(long amount) throws JposException {
		if(working){
			printer.printRecCash(amount);
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}
	}

	/**
	 * Report type and both bounds are forwarded as given.
	 */
	public void printReport(int reportType, String startNum, String endNum)	throws JposException {
		if(working){
			printer.printReport(reportType, startNum, endNum);
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}
	}

	/**
	 * The capability getters that follow also throw when not working, so callers must check
	 * capabilities after initialize.
	 */
	public boolean getCapSetPOSID() throws JposException {
		if(working){
			return printer.getCapSetPOSID();
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}
	}

	
	public boolean getCapSetStoreFiscalID() throws JposException {
		if(working){
			return printer.getCapSetStoreFiscalID();
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}
	}

	
	public boolean getCapSetVatTable() throws JposException {
		if(working){
			return printer.getCapSetVatTable();
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}
	}

	
	public boolean getCapNonFiscalMode() throws JposException {
		if(working){
			return printer.getCapNonFiscalMode();
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}
	}

	public boolean getCapReceiptNotPaid() throws JposException {
		if(working){
			return printer.getCapReceiptNotPaid();
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}
	}

	public boolean getCapHasVatTable() throws JposException {
		if(working){
			return printer.getCapHasVatTable();
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}
	}

	public boolean getCapAdditionalLines() throws JposException {
		if(working){
			return printer.getCapAdditionalLines();
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}
	}

	public boolean getCapCheckTotal() throws JposException {
		if(working){
			return printer.getCapCheckTotal();
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}
	}

	public boolean getCapSubAmountAdjustment() throws JposException {
		if(working){
			return printer.getCapSubAmountAdjustment();
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}
	}

	public boolean getCapSubPercentAdjustment() throws JposException {
		if(working){
			return printer.getCapSubPercentAdjustment();
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}
	}

	public boolean getCapOnlyVoidLastItem() throws JposException {
		if(working){
			return printer.getCapOnlyVoidLastItem();
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}
	}
	
	/**
	 * Returns the control's capability flag unchanged.
	 */
	public boolean getCapFiscalReceiptType() throws JposException{
		if(working){
			return printer.getCapFiscalReceiptType();
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}
	}
	
	/**
	 * Receipt type is forwarded without validation.
	 */
	public void setFiscalReceiptType(int type) throws JposException{
		if(working){
			printer.setFiscalReceiptType(type);
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}
	}

	public boolean getCapXReport() throws JposException {
		if(working){
			return printer.getCapXReport();
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}
	}

	/**
	 * Returns the control's day-opened flag unchanged.
	 */
	public boolean getDayOpened() throws JposException {
		if(working){
			return printer.getDayOpened();
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}
	}

	/**
	 * Reads the control's async mode directly; the wrapper keeps no copy.
	 */
	public boolean getAsyncMode() throws JposException {
		if(working){
			return printer.getAsyncMode();
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}
	}

	/**
	 * Changes the control's async mode, which is not tracked here.
	 */
	public void setAsyncMode(boolean asyncMode) throws JposException {
		if(working){
			printer.setAsyncMode(asyncMode);
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}
		
	}
	
	/**
	 * Like getVatEntry, the result comes back through the caller's data array.
	 */
	public void getData(int dataItem, int[] optArgs, String[] data)throws JposException{
		if(working){
			printer.getData(dataItem, optArgs, data);
		} else {
			throw new JposException(0, I18nMessage.getInstance().getErrorMessage(STRINGS[0]));
		}
	}

	/**
	 * Every status value is forwarded as a drawer status under this printer's logical name. The
	 * pending flag is then cleared whether it was set or not.
	 */
	public void statusUpdateOccurred(StatusUpdateEvent event) {
		int status = event.getStatus();
		CashDrawer.updateDrawerStatus(logicalName, status, cashDrawerPending);

        cashDrawerPending = false;
	}

	/**
	 * A one-char input gets an extra XOR with 0x50 before decode applies the positional key.
	 */
	private static char[] toChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x50;
		}
		return chars;
	}

	// XORs each char with a five-value repeating key
	private static String decode(char[] chars) {
		// Works in place with the key for i % 5, e.g. index 6 takes 6 % 5 = 1 and key 96, and
		// interns the result.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 6;
					break;
				case 1:
					key = 96;
					break;
				case 2:
					key = 31;
					break;
				case 3:
					key = 17;
					break;
				default:
					key = 80;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
