/*
 * Ends a sale. execute checks that the POS is in sale mode and that the tender manager reports end
 * of sale. It then opens the cash drawer when a qualifying tender was paid and calls finishSale,
 * which persists tenders, commits the end-of-sale log record, prints through printReceipt and
 * handleReceiptChoice, and hands the order to production. finishSale runs this work inside one
 * event-recorder transaction: success ends it and clears the sale's session values, while failure
 * rolls it back and strips the tenders from the transaction. When a fiscal-printer type is in the
 * session, execute also prints the stored log receipt and closes the EFT transaction with 1 on
 * success or 0 on failure.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.TenderType;
import com.selsavia.arch.config.wrappers.TenderTypes;
import com.selsavia.arch.config.wrappers.services.Member;
import com.selsavia.arch.config.wrappers.services.UsedService;
import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.ScriptException;
import com.selsavia.arch.exception.recoverable.UiException;
import com.selsavia.arch.exception.unrecoverable.ParameterAssertionException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.ServiceKey;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.io.EncodingUtility;
import com.selsavia.arch.util.script.NPSProcessor;
import com.selsavia.arch.util.types.FileHelper;
import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.drivers.eft.EFTBrazilDriver;
import com.selsavia.drivers.eft.EFTBrazilDriverInterface;
import com.selsavia.pos.NewPOS;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.command.PrinterFlowControl;
import com.selsavia.pos.core.command.QueryOrderCommand;
import com.selsavia.pos.core.controller.PosController;
import com.selsavia.pos.core.controller.PosDB;
import com.selsavia.pos.core.newtransaction.Transaction;
import com.selsavia.pos.core.newtransaction.TransactionTelogHelper;
import com.selsavia.pos.core.newtransaction.TransactionTender;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Command that terminates the current sale: stores the tenders, prints the
 * receipt and closes the current order.
*/
public class PosDoEndOfSale implements IBusinessObject {
	/**
	 * Set in the static initializer at the end of the class, from a class resolved by name.
	 */
	private static final Log LOG;

	/**
	 * Filled lazily by getEftDriver, or supplied in advance through setEFTDriver.
	 */
	private EFTBrazilDriverInterface eftDriver;

	private static final int PARAM_SAVE = 0;
	/**
	 * Set by checkParameters from the first parameter.
	 */
	private boolean save = false;

	/**
	 * Returns the result of BusinessObjectHelper.after, with false when not in sale mode or not at
	 * end of sale; a recoverable failure while finishing is rethrown after the fiscal cleanup.
	 */
	public boolean execute(String[] parameters) throws RecoverableException {
		Transaction 		tx = BusinessObjectHelper.getRegister().getCurrentTransaction();
		PrintingHelper printing = PrintingHelper.getInstance();
		
		// Clears this session entry before anything else runs, so a value from an earlier run is
		// not picked up by this one.
		SessionContext.getInstance().remove(strings[9]);
		
		BusinessObjectHelper.before(this);
		// PreCondition:
		// The POS must be in sale mode (if completing a sale)
		if (!BusinessObjectHelper.isPOSInSaleMode()) {
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(
					I18nMessage.getInstance().getTextMessage(strings[10]));
			return BusinessObjectHelper.after(false, this, parameters);
		}

		// PreCondition:
		// There must be an open transaction.
		// We are ready
		if (tx.getTenderManager().isEndOfSale()) {
			// Parameters are checked only once end of sale is reached, so a bad parameter list
			// does not block the sale-mode or end-of-sale answers.
			checkParameters(parameters);
			// Day of week and sale time are passed to finishSale as its fileformat_id and
			// pickuptime arguments.
			int ftype = tx.getDayOfWeek();
			int stime = tx.getSaleTime();
			
			// Finish last transaction
			String fp_type = (String) SessionContext.getInstance().get(
					strings[13]);
			try {
				// EndOfSale
				BusinessObjectHelper.getAsynchronousUi()
						.showMessageText(
								I18nMessage.getInstance().getTextMessage(
										strings[14]));
				// The drawer is opened before finishSale runs, using the ids from
				// getSaleTenderIds.
				if(shouldOpenCashDrawer(tx)){
					JposAdaptersHelper.openCashDrawerByIOTenders(true, getSaleTenderIds(tx));
				}
				
				finishSale(tx, ftype, stime);
				

				if (fp_type != null) { // Brazilian market
					// Both values are removed from the session as they are read, so a later sale
					// cannot print this receipt again.
					String mEndSaleTlogReceipt = (String) SessionContext
							.getInstance().remove(strings[12]);// Get
																			// the
																			// EndSale
																			// TLOGReceipt
																			// String
					String mFPPrinterModelName = (String) SessionContext
							.getInstance().remove(strings[7]);// Get the
																	// FP
																	// Printer
																	// Model
																	// Name
					if (mEndSaleTlogReceipt != null) {
						// The receipt is printed only when the session held one, but the EFT
						// transaction below is closed either way.
						printing.directIO("", mFPPrinterModelName,
								mEndSaleTlogReceipt, "");// Printing
					}
					// 1 closes the EFT transaction as completed; the catch block passes 0.
					getEftDriver().endTransaction(1);
					SessionContext.getInstance().remove(strings[13]);
					// Removing the session key and the file on both paths keeps fiscal state from
					// carrying into the next sale.
					FileHelper.deleteFile(strings[8]);

				}

			} catch (RecoverableException e) {
				if (fp_type != null) { // Brazilian market
					getEftDriver().endTransaction(0);

					BusinessObjectHelper.getSynchronousUi().showMessageDialog(
							I18nMessage.getInstance().getTextMessage(
									strings[11]));
					SessionContext.getInstance().remove(strings[13]);
					FileHelper.deleteFile(strings[8]);
				}
				// Clears the status text shown at the start before the exception reaches the
				// caller.
				BusinessObjectHelper.getAsynchronousUi().showMessageText("");		
				throw e;
			}

			return BusinessObjectHelper.after(true, this, parameters);
		} else {
			return BusinessObjectHelper.after(false, this, parameters);
		}
	}

	/**
	 * Collects the distinct ids of tenders that have a positive local or foreign amount and whose
	 * tender type has no flags or has its first flag false, then adds the change tender's id if
	 * there is one. Example: two cash tenders sharing one id plus a flagged voucher give a single
	 * cash id, plus the change id.
	 */
	private String[] getSaleTenderIds(Transaction tx) {
	Set _ids=new HashSet();
		TransactionTender change=tx.getTenderManager().getChange(); 
		List tenders=tx.getTenderManager().getTenders();
		TenderTypes tenderTypes=StoreDB.getInstance().getTenderTypes();
		for(int i=0;i<tenders.size();i++){
			TransactionTender tender=(TransactionTender) tenders.get(i);
			if(tender.getLocalAmount().compareTo(BusinessObjectHelper.ZERO)>0 
					|| tender.getForeignAmount().compareTo(BusinessObjectHelper.ZERO)>0){
				TenderType tenderType=tenderTypes.getTenderType(tender.getId());
				// A tender type with no flag list counts as unflagged; only a set first flag
				// excludes the tender.
				if(tenderType.getTenderFlags()==null || !tenderType.getTenderFlags().getTenderFlag().get(0)){
					_ids.add(tender.getId());
				}
			}
		}
		// Change is added whatever its amount or flags.
		if(change!=null){
			_ids.add(change.getId());
		}
		String[] ret=new String[_ids.size()];
		// The array is sized from the set, so it has exactly one slot per distinct id.
		return (String[]) _ids.toArray(ret) ;
	}

	/**
	 * Prints the receipt, retrying on another printer if the user asks for it.
	 * @param consolidated
	 * @throws RecoverableException
	 */
	protected void printReceipt(IView consolidated) throws RecoverableException {
		PrintingHelper printing=PrintingHelper.getInstance();
		
		boolean finished;

		// In fiscal mode, a failed attempt asks handleReceiptChoice. A false answer (a printer was
		// chosen, or printing is mandatory) repeats the attempt, and true ends it without a
		// receipt. Outside fiscal mode, the consolidated XML is only stored in the session and
		// finished stays true, so the loop runs once.
		if(PrinterFlowControl.wantPrintReceipt()){ // Print receipt to end of sale printer if available
			do
			{
				finished = true;
				
				if ( printing.isFiscalMode())
				{
					finished = printing.endOfSaleInFiscalMode( consolidated );
					if ( finished == true )
					{
						return;
					}
				}
				else
				{
					SessionContext.getInstance().set(strings[5],consolidated.toXML());
				}
			} while ((finished == false) && (handleReceiptChoice(printing.getErrorMessage()) == false)); // Print Succeeded || No retry
		}
	}
	
	/**
	 * Shows the printing error and lets the user pick another printer.
	 * @return true if no retry should be made
	 */
	private boolean handleReceiptChoice(String message) throws UiException{
		ServiceKey serviceKey=ServiceKey.getRef(strings[16]);
		
		BusinessObjectHelper.getAsynchronousUi().showMessageText(message); // Display Error message returned by NT Printing helper
		UsedService utilities = null;
		// The printer choices come from the used service stored under the same key that serviceKey
		// was built from.
		if (NewPOS.getService().getUsedServices() != null) {		
			utilities = NewPOS.getService().getUsedServices().getUsedService( strings[16] );
		}
		if ( utilities==null || utilities.getMember()==null ){
			// With no alternative printers, a mandatory receipt gives false, so printReceipt
			// retries the same printer; an optional one gives true and stops.
			return !PrinterFlowControl.mustPrintReceipt();
		}else{
			String[] services = new String[utilities.getMember().size()];
			for (int i = 0; i < utilities.getMember().size(); i++) {
				// Each member name is mapped to its key and then to the id shown in the chooser.
				services[i] = serviceKey.getId(serviceKey.getKey(((Member)utilities.getMember().get(i)).getName()));
			}
			
			String selectedPrinter = null;
			// Choosing a printer makes it preferred and returns false to trigger a retry.
			// Cancelling shows the chooser again while a receipt is mandatory, and otherwise ends
			// with true.
			do {
				String localizedText = I18nMessage.getInstance().getTextMessage(strings[15]);			
				selectedPrinter = BusinessObjectHelper.getSynchronousUi().showElementChooser(localizedText, services);
				if(selectedPrinter!=null){
					PrinterFlowControl.setPreferredPrinterName(selectedPrinter);
					return false;
				}
			}while (! (selectedPrinter==null && !PrinterFlowControl.mustPrintReceipt()));
			
			return true;
		}
	}

	/**
	 * Runs the given NPS script over the consolidated XML after stripping its accents, and returns
	 * the processor's output buffer.
	 */
	protected StringBuffer createReport(String nps_script, XMLString consolidated) throws ScriptException {

		StringBuffer xml_out = NPSProcessor.execute(nps_script, false, new StringBuffer(
				EncodingUtility.removeAccents(consolidated.toString())));
		return xml_out;
	}

	/**
	 * Make an order close.
	 */
	private void finishSale(final Transaction tx, int fileformat_id,
			int pickuptime) throws RecoverableException {
		boolean pos_completed = false;
		IView consolidated = null;
		// Everything up to pos_completed is recorded in this one recorder transaction, which is
		// ended on success and rolled back otherwise.
		PosDB.getInstance().getEventRecorder().beginTransaction();
		try {
			
			// Tenders are persisted first, then the end-of-sale log record is committed, and only
			// then is the consolidated view built from the finished transaction.
			CoreEntityHelper.performTenderPersistence(tx);
			
			CoreEntityHelper.commit(TransactionTelogHelper.createTELogEndOfSale(tx));
			
			consolidated = tx.createConsolidatedView();
			
			if(PrintingHelper.getInstance().isFiscalMode()){
				BusinessObjectHelper.getAsynchronousUi().refreshOrderView(consolidated);
			}
			
			// print all the relevant reports (like receipts, etc.)
			printReceipt(consolidated);

			//add sale taxes info
			BusinessObjectHelper.handleSaleTaxInfo(tx.createTaxString());				
			
			PrintingHelper.getInstance().recordTlogFPCurrentValuesIdentifier(false);		

			// Network status starts at 1 and drops to 0 only when both updateProductionEnvironment
			// and the query-order fallback fail.
			consolidated.setNetworkStatus(1);
			if (!BusinessObjectHelper.updateProductionEnvironment(tx, consolidated, true)) {
				if(!processQueryOrder(tx)) {
					//mark the entry as having its network flag off
					consolidated.setNetworkStatus(0);
				}
			}
			
			pos_completed = true;
		} catch (Throwable e) {
			// Any throwable, unchecked ones included, passes through this cleanup and is then
			// rethrown.
			BusinessObjectHelper.getAsynchronousUi().showMessageText("");
			if (pos_completed){
				PosDB.getInstance().getEventRecorder().endTransaction();
				SessionContext.getInstance().set(strings[1], "");
				SessionContext.getInstance().set(strings[3], "");
				SessionContext.getInstance().remove(strings[2]);
				SessionContext.getInstance().remove(strings[4]);
				PosController.updateStoredOrders();
				BusinessObjectHelper.transactionUpdated(16, tx, consolidated);
				BusinessObjectHelper.resetUITimer();
			}else{
				// Rolling back and removing the tenders returns the transaction to its unpaid
				// state, and the refreshed view shows it without them.
				PosDB.getInstance().getEventRecorder().rollBackTransaction();
				tx.removeTenders();
				BusinessObjectHelper.getAsynchronousUi().refreshOrderView(tx.createConsolidatedView());
			}
			throw e;
		}
		BusinessObjectHelper.getAsynchronousUi().showMessageText("");
		if(pos_completed){
			// Ends the recorder transaction, empties two session values and removes two others,
			// refreshes the stored orders, and reports the transaction with update code 16.
			PosDB.getInstance().getEventRecorder().endTransaction();
			SessionContext.getInstance().set(strings[1], "");
			SessionContext.getInstance().set(strings[3], "");
			SessionContext.getInstance().remove(strings[2]);
			SessionContext.getInstance().remove(strings[4]);
			PosController.updateStoredOrders();
			BusinessObjectHelper.transactionUpdated(16, tx, consolidated);
			BusinessObjectHelper.resetUITimer();
			return;
		}
		PosDB.getInstance().getEventRecorder().rollBackTransaction();
		tx.removeTenders();
		BusinessObjectHelper.getAsynchronousUi().refreshOrderView(tx.createConsolidatedView());
	}

	/**
	 * Applies the same per-tender test as getSaleTenderIds, but only when the transaction kind is
	 * not 2 and the total tender amount is non-zero; a tender with a negative amount never
	 * qualifies on its own.
	 */
	private boolean shouldOpenCashDrawer(Transaction tx) {
		boolean ret=false;
		if(tx.getKind()!=2 
			&& tx.getTenderAmount().signum()!=0){
			TenderTypes tenderTypes=StoreDB.getInstance().getTenderTypes();
			
			List<TransactionTender> tenders=tx.getTenderManager().getTenders();	
			for(TransactionTender txTender:tenders){
				if(txTender.getLocalAmount().signum()>0 || txTender.getForeignAmount().signum()>0){
					TenderType tenderType=tenderTypes.getTenderType(txTender.getId());
					if(tenderType.getTenderFlags()==null 
							|| !tenderType.getTenderFlags().getTenderFlag().get(0)){
							return true;
					}
				}			
			}
		}
		
		return ret;
	}

	/**
	 * @return true if processed properly
	 */
	private boolean processQueryOrder(Transaction tx) {
		// Any throwable from building or running the command is logged and turned into false, so
		// finishSale falls back to clearing the network status instead of failing the sale.
		try {
			QueryOrderCommand queryOrderCommand = new QueryOrderCommand(tx);
			return queryOrderCommand.process();
		} catch (Throwable t) {
			LOG.error(strings[0], t);
			return false;
		} 
	}

	public String getAuthorization(String parameter) {
		return BusinessObjectHelper.getAuthorization(this, parameter);
	}

	public int getProperties() {
		return 1;
	}

	public boolean open() {
		return true;
	}

	public void close() {
	}
	
	/**
	 * Looked up once on first use and reused for later endTransaction calls.
	 */
	private EFTBrazilDriverInterface getEftDriver(){
		if(eftDriver!=null){
			return eftDriver;
		}
		eftDriver=EFTBrazilDriver.getInstance();
		return eftDriver;
	}
	
	/**
	 * Lets a subclass or same-package code supply a driver before execute first needs one, in
	 * place of the shared instance.
	 */
	protected void setEFTDriver(EFTBrazilDriverInterface eftDriver){
		this.eftDriver=eftDriver;
	}
	
	private void checkParameters(String[] parameters)
			throws ParameterAssertionException {
		// A non-null first parameter sets save and ends the check, whatever follows it. Otherwise
		// any list longer than one is rejected with its count: {null, "x"} throws with "2", while
		// an empty array or {null} passes.
		if (parameters.length > 0 && parameters[PARAM_SAVE] != null) {
			save = ParameterAssertionHelper.parseToBoolean(parameters,
					PARAM_SAVE);
			return;
		}
		if (parameters.length > 1) {
			String number = String.valueOf(parameters.length);
			String v ="";
			throw new ParameterAssertionException(strings[6],
					new String[] { number, v });
		}
	}
	/**
	 * Converts ClassNotFoundException into NoClassDefFoundError, so a class that cannot be found
	 * fails this class's static initialization.
	 */
	static Class classForName(String str) {
    	  try {
    	    return Class.forName(str);
    	  } catch (ClassNotFoundException e) {
    	    throw new NoClassDefFoundError(e.getMessage());
    	  }
    }
    static Class logClassRef;
    
    static{
    	// The class is resolved once and cached in logClassRef.
    	LOG = LogFactory.getLog((logClassRef == null) ? (logClassRef = classForName(decode(toChars(""))))
 : logClassRef);
    }
    
    /**
     * Built at class initialization. The methods above read entries by fixed index, so the order
     * of entries must be kept.
     */
    private static String[] strings={decode(toChars("")),
    		decode(toChars("")), decode(toChars("")),
    		decode(toChars("")), decode(toChars("")), decode(toChars("")),
    		decode(toChars("")), decode(toChars("")), decode(toChars("")),
    		decode(toChars("")), decode(toChars("")),
    		decode(toChars("")), decode(toChars("")),
    		decode(toChars("")), decode(toChars("")),
    		decode(toChars("")), decode(toChars(""))};
    
    /**
     * A one-character input gets an extra XOR with the fifth key value before decode applies its
     * own key.
     */
    private static char[] toChars(String s) {
    	char[] chars=s.toCharArray();if(chars.length==0x1) chars[0]^=0x3cL;
    	return chars;
    }
    
    /**
     * XORs each character in place with one of five key values, chosen by index mod 5, and returns
     * the interned result.
     */
    private static String decode(char[] encoded){
    	for (int i = 0; i < encoded.length; i++) {
    		encoded[i]^=
        								((i % 5) == 0?0x4eL:
        								((i % 5) == 1?0x31L:
        								((i % 5) == 2?0x39L:
        								((i % 5) == 3?0x5fL:
        								0x3cL))));
    	}
    	
    	return new String(encoded).intern();
    }
}
