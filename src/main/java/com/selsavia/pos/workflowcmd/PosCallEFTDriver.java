/*
 * Drives an EFT payment terminal through EFTBrazilDriverInterface and prints the receipts it
 * returns. execute reads one function argument and makes sure the driver is started, using store,
 * terminal and configuration-section values. It then either reprints the driver's stored receipt
 * or runs a driver operation, printing its receipt when the return code is zero. The driver is
 * cached in eftDriver on the first getDriver call, and setEFTDriver can put another one in place
 * before that. Each receipt goes to BusinessObjectHelper.performReportPreviewer wrapped in a
 * PrintCommand.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.services.Section;
import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.EFTDriverException;
import com.selsavia.arch.util.ServiceKey;
import com.selsavia.arch.util.script.NPSProcessor;
import com.selsavia.drivers.eft.EFTBrazilDriver;
import com.selsavia.drivers.eft.EFTBrazilDriverInterface;
import com.selsavia.pos.NewPOS;
import com.selsavia.pos.core.command.PrintCommand;

import java.math.BigDecimal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PosCallEFTDriver implements IBusinessObject {

	private static final String REPRINT = decode(prepare(""));

	private static final int PARAM_FUNCTION = 0;
	private static final int REPRINT_PARAM = 1;

	private static final Log LOG = LogFactory.getLog(PosCallEFTDriver.class);
	/**
	 * Built once when the class loads. initDriver uses entries 0 to 7 as the section name,
	 * parameter keys and the comparison value, printReport uses entry 8 in the PrintCommand, and
	 * execute uses entries 9 and 10 as debug messages.
	 */
	private static String[] strings = new String[] {
				decode(prepare("")),
				decode(prepare("")),
				decode(prepare("")),
				decode(prepare("")),
				decode(prepare("")),
				decode(prepare("")),
				decode(prepare("")),
				decode(prepare("")),
				decode(prepare("")),
				decode(prepare("")),
				decode(prepare("")),
				};

	/**
	 * Stays null until getDriver or setEFTDriver first assigns it.
	 */
	private EFTBrazilDriverInterface eftDriver;
	
	public boolean execute(String[] inputData) throws RecoverableException {
		// The parameter count is checked against one before index PARAM_FUNCTION is read.
		ParameterAssertionHelper.validateTotalOfIncomingParameters(inputData, 1);
		
		// 1. Get function
		String function = ParameterAssertionHelper.parseToString(inputData, PARAM_FUNCTION);

		// 2. Initialize
		LOG.debug(strings[9]);

		// Both branches below call into the driver, so it must be started first; initDriver does
		// nothing once the driver reports it is initialized.
		initDriver();
		
		LOG.debug(strings[10]);
		
		// Only a value equal to REPRINT reprints; any other value, including an unknown one, runs
		// the operation.
		if (REPRINT.equals(function)) {
			return printReport();
		} else {
			return runOperation();
		}
	}

	/**
	 * Asks the driver for information with REPRINT_PARAM (1). A null or empty answer returns false
	 * and prints nothing. The previewer gets the text with printer control characters removed,
	 * while the PrintCommand keeps the raw receipt.
	 */
	private boolean printReport() throws RecoverableException {
		// Print receipt
		String entireReceipt = getDriver().retrieveInformation(REPRINT_PARAM);
		if ((entireReceipt != null) && (!entireReceipt.equals(""))) {
			return BusinessObjectHelper.performReportPreviewer(NPSProcessor.cleanPrinterControlChar(entireReceipt),
					new PrintCommand("", 1010, new StringBuffer(entireReceipt),
							strings[8]));
		}
		return false;
	}
	
	private boolean runOperation() throws RecoverableException {
		String specialOp = "2";

		// The register's current manager id is passed to the driver together with the fixed
		// operation code "2" and the trimmed terminal id.
		String currentManagerId = String.valueOf(BusinessObjectHelper.getRegister().getManager().getId());
		
		// Call function API
		String retCode = getDriver().doOperation(Integer.parseInt(specialOp), new BigDecimal(""),
				"", currentManagerId, terminalId(), 0); 
		
		// A null return code ends the call with false and no printing.
		if (retCode == null){
			return false;
		}		
		// Check result
		int int_retCode = -1;
		// A return code that is not a number leaves int_retCode at -1, so it is treated like any
		// nonzero code: true with no receipt. For example "0" prints the receipt, while "05"
		// parses to 5 and returns true without printing.
		try {
			int_retCode = Integer.parseInt(retCode);		    
		} catch (NumberFormatException e) { }

		if (int_retCode == 0) {
			return printReport();
		}else{
			return (true);
		}
	}
	
	
	/**
	 * Turns the register's POS id into a numeric id through ServiceKey and keeps only its last
	 * three digits. For example 12345 gives startIndex 2 and "345", while "42" or "123"
	 * (startIndex -1 or 0) are kept whole.
	 */
	private String terminalId() {
		String terminalId = BusinessObjectHelper.getRegister().getPosId();
		String posNumber = String.valueOf(ServiceKey.getIdNumber(ServiceKey.getRef().getKey(terminalId)));
		// Get last 3 digits
		int startIndex = posNumber.length() - 3;
		if (startIndex > 0) {
			posNumber = posNumber.substring(startIndex);
		}
		return posNumber;
	}

	
	/**
	 * Runs only while the driver reports it is not initialized, so later execute calls skip all
	 * configuration reads.
	 */
	private void initDriver() throws EFTDriverException {
		if (!getDriver().isInitialized()) {
			LOG.debug(strings[2]);
			
			// Driver params
			String storeId = StoreDB.getInstance().getStoreProfile().getStoreDetails().getStoreId();
			String terminalId = terminalId();			

			NewPOS.getInstance();
			// The section is looked up by the name in strings[3]; its parameters supply the
			// device, acquirer and capability values and the two log flags.
			Section section = (Section)NewPOS.getService().getConfiguration().getSection().get(strings[3]);

			String terminalDevice = section.getParameter(strings[0]);
			String acquirerId = section.getParameter(strings[4]);
			String posCapabilities = section.getParameter(strings[1]); 	
			String section_useLogs =  section.getParameter(strings[5]); 	
			String section_DisableLogs =  section.getParameter(strings[7]);

			// Both flags start at 1. A missing parameter, or one equal to strings[6] ignoring
			// case, turns the flag to 0; for example a null useLogs value gives 0.
			int useLogs = 1;
			int disableLogs = 1;

			if ((section_useLogs == null) || (section_useLogs.equalsIgnoreCase(strings[6])))
				useLogs = 0;

			if ((section_DisableLogs == null) || (section_DisableLogs.equalsIgnoreCase(strings[6])))
				disableLogs = 0;
			
			getDriver().startDriver(terminalDevice, posCapabilities, acquirerId, storeId,terminalId, useLogs, disableLogs);
		}	
	}

	/**
	 * Fetches EFTBrazilDriver.getInstance() only on the first call and returns the cached
	 * reference after that.
	 */
	private EFTBrazilDriverInterface getDriver() {
		if (eftDriver != null) {
			return eftDriver;
		}
    	eftDriver = EFTBrazilDriver.getInstance(); 
        return eftDriver;
    }

	/**
	 * Replaces the cached driver, so later getDriver calls return this one instead of fetching
	 * EFTBrazilDriver.getInstance().
	 */
	protected void setEFTDriver(EFTBrazilDriverInterface eftDriver) {
        this.eftDriver = eftDriver;
    }

	public boolean open() {
		return true;
	}

	/** {@inheritDoc} */
	public String getAuthorization(String type) {
		return BusinessObjectHelper.getAuthorization(this, type);	
	}

	public int getProperties() {
		return 0;
	}

	public void close() {
	}

	// Decoding of the protected string constants
	private static char[] prepare(String s) {
		// Only a one-character input has its character XORed with 0x5a here; inputs of any other
		// length pass through unchanged.
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x5a;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		// XORs each character with a key picked by index mod 5 from 111, 71, 4, 122 and 90. For
		// example index 6 gives 6 % 5 = 1 and key 71. The result is interned.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 111;
					break;
				case 1:
					key = 71;
					break;
				case 2:
					key = 4;
					break;
				case 3:
					key = 122;
					break;
				default:
					key = 90;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
