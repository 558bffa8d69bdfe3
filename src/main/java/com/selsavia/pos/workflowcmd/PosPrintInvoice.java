/*
 * Fetches the current order's stored invoice XML from the first available member of the register's
 * pod and renders it with the named NPS report. It then prints the invoice the requested number of
 * times, archives the XML in InvoiceHistory, records the order number on the transaction, and
 * finally asks the pod to delete the stored invoice. The true result and the delete request both
 * depend on the last print succeeding; a missing invoice or any exception along the way yields
 * false.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.config.wrappers.StoreType;
import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.unrecoverable.ParameterAssertionException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.report.SimpleReportProcessor;
import com.selsavia.arch.util.InvoiceHistory;
import com.selsavia.arch.util.script.NPSProcessor;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.arch.util.xml.XML;
import com.selsavia.arch.util.xml.XMLElement;
import com.selsavia.arch.workflowctl.CommonParameterHelper;
import com.selsavia.pos.core.SessionFinder;
import com.selsavia.pos.core.command.PrintCommand;
import com.selsavia.pos.core.command.PrinterFlowControl;
import com.selsavia.pos.core.newtransaction.Transaction;
import com.selsavia.pos.core.newtransaction.TransactionTelogHelper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Prints the invoice of the current transaction; the number of copies
 * and the delay between them are specified by the parameters.
 */
public class PosPrintInvoice implements IBusinessObject {

	/**
	 * This is an instance field initializer: the static strings array is already built at this
	 * point, and the loaded Class is cached in the static printInvoiceClass for later instances.
	 */
	private Log log = LogFactory.getLog(printInvoiceClass == null ? (printInvoiceClass = loadClass(strings[7])) : printInvoiceClass);
	
	private final static int PARAM_NPS_REPORT_RESULT_FILE_NAME = 0, PARAM_REPORT_COPIES_TO_PRINT = 1,
							 PARAM_DELAY_INTERVAL = 2;
	
	static Class printInvoiceClass;
	static Class stringClass;
	
	private static String[] strings = {decode(toChars("")),decode(toChars("")),decode(toChars("")),
			decode(toChars("")),decode(toChars("")),decode(toChars("")),decode(toChars("")),decode(toChars(""))};
	/**
	 * Fetch the invoice XML of the current order and print it the requested number of times.
	 * After a successful print the stored invoice is deleted.
	 */
	public boolean execute(String[] aValues) throws RecoverableException {

		ParameterAssertionHelper.validateMinimumIncomingParameters(aValues, 1);

		String npsReportName = CommonParameterHelper.parseToString(aValues, PARAM_NPS_REPORT_RESULT_FILE_NAME);
		int numberOfCopies = 3;
                
		try {
		        // A copies argument that makes parseToInteger throw ParameterAssertionException
		        // leaves the default of 3, so {"rep", "x"} prints three copies.
		        numberOfCopies = aValues.length > 1 ?
                                CommonParameterHelper.parseToInteger(aValues, PARAM_REPORT_COPIES_TO_PRINT).intValue() : 3;
                } catch (ParameterAssertionException e) {
                }

                int delay = 500;
                
		try {
		        // The same fallback applies to the pause, given in milliseconds for Thread.sleep:
		        // a missing or unparsable value means 500.
		        delay = aValues.length > 2 ?
                                CommonParameterHelper.parseToInteger(aValues, PARAM_DELAY_INTERVAL).intValue() : 500;		    
                } catch (ParameterAssertionException e) {
                }
	    
		// status holds only the outcome of the last copy printed; success turns true only once the
		// delete request has been sent.
		boolean status = false;
		boolean success = false;
                
		Transaction transaction = BusinessObjectHelper.getCurrentTransaction();
                
                // The pod short name addresses both the fetch (message 15021) and the delete
                // (message 15023), each keyed by the transaction's order key.
                String podId = StoreType.getPodShortName(SessionFinder.getInstance().getCurrent().getRegister().getPodId());
                // Request the stored invoice of the order.
                final String xml = UTF8Converter.utf8ToString(CommManager.sendToFirstAvailableMember(CommManager.createMessage(BusinessObjectHelper.getRegister().getPosId(), strings[6], 15021, new String[] {transaction.getOrderKey()}), podId).getPayload());

                // Process the NPS instructions.
                if (xml != null && xml.length() > 0) {
                    try {
                        StringBuffer report = SimpleReportProcessor.processSimpleReport(xml, 5, null, 0, npsReportName);
                        
                        // With 2 copies and a delay of 500, the report prints twice and the loop
                        // sleeps 500 ms after each copy, about 1 s in all. With 0 copies nothing
                        // prints, status stays false, and the invoice is archived but not deleted.
                        for (int i=0; i<numberOfCopies; i++) {
                            status = BusinessObjectHelper.performReportPrint(NPSProcessor.cleanPrinterControlChar(report.toString()),
                                                                             new PrintCommand("", report, PrinterFlowControl.getPreferredPrinterName()),
                                                                             4);
                            // An interrupted sleep lands in the catch below and returns false.
                            Thread.sleep(delay);
                        }

                        // Save a copy of the print request XML.
                        InvoiceHistory.save(xml, (String)NPSProcessor.executeFunction(strings[2], new Object[]{}, 
                                (stringClass == null ? (stringClass = loadClass(strings[4])) : stringClass), true));
                
                        XMLElement orderNoElement = new XML(new StringBuffer(xml)).findFirst(strings[1]);
                    
                        // Without an order number element, the custom info is skipped but
                        // processing carries on.
                        if(orderNoElement != null) {
                            transaction.doPutCustomInfo(TransactionTelogHelper.createTElogCustomInfo(strings[0], orderNoElement.getValue()));
                        }
                    } catch (Exception e) {
                        // Any failure while rendering, printing, archiving or tagging returns
                        // false before the delete request, so the stored invoice is kept.
                        this.log.error(strings[5], e);
                        return false;
                    }
                } else {
                    // An empty reply leaves status false, so nothing is deleted and execute
                    // returns false.
                    this.log.warn(strings[3] + transaction.getOrderKey());
                }

                if (status) {
                    // Delete the stored invoice of the order.
                    CommManager.sendToFirstAvailableMember(CommManager.createMessage(BusinessObjectHelper.getRegister().getPosId(), strings[6], 15023, new String[] {transaction.getOrderKey()}), podId);
                    success = true;
		}
                
		return success;
	}
	
	public boolean open(){return true;}
	public void close(){}
	
	public int getProperties(){return 0;}

	public String getAuthorization(String msg){
		return BusinessObjectHelper.getAuthorization(this, msg);
	}

	/**
	 * Loading helper method.
	 */
	static Class loadClass(String className){
            try {
                // ClassNotFoundException becomes NoClassDefFoundError with the same message, so
                // field initializers can call this without a try block.
                return Class.forName(className);
            } catch (ClassNotFoundException e){
                throw new NoClassDefFoundError(e.getMessage());
            }
	}    	
	
	/**
	 * Encoding helper method.
	 */
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1){
			// Only one-char strings are changed here, by an XOR applied before decode.
			chars[0] = (char)(((int)chars[0]) ^ 82);
		}
		return chars; 
	}
	
	/**
	 * Decoding helper method.
	 */
	private static String decode(char[] data){
		for (int i=0; i<data.length; i++){
			int mod = i % 5;
			// XORs each char in place with one of five constants picked by its index modulo 5, and
			// interns the result.
			data[i] = (char)(((int)data[i]) ^ 
					((mod==0) ? 76 :
						((mod==1) ? 34 : 
							((mod==2) ? 12 : 
								((mod==3) ? 86 : 82)))));
		}
		return new String(data).intern();		
	}
}
