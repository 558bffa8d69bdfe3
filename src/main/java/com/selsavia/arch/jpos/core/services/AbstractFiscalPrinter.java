/*
 * Forms the base for fiscal printer services on FiscalPrinterService18. The receipt, non-fiscal,
 * document, report, VAT, header and trailer, identification and error-state operations stay
 * abstract for each concrete printer, while optional features get fixed defaults. Most default
 * capability getters report false and a few report true; the default setters and print methods
 * return without doing anything, so a feature works only once a subclass overrides it. Shared int
 * and String constants give command codes, data-item codes and error, verification and
 * daylight-savings values. The class declares no fields beyond these constants.
 */
package com.selsavia.arch.jpos.core.services;

import com.selsavia.arch.jpos.core.AbstractDriverService;

import jpos.JposException;
import jpos.services.EventCallbacks;
import jpos.services.FiscalPrinterService18;

/**
 * A subclass must implement every abstract method below before it can be instantiated, including
 * open and close.
 */
public abstract class AbstractFiscalPrinter extends AbstractDriverService 
    implements FiscalPrinterService18 {
	/**
	 * Command codes run from 1 to 10 with no gaps, for example COMMAND_END_OF_DAY is 4, and none
	 * of them overlaps the 5000-range codes below.
	 */
	public static final int COMMAND_PRINT_BANK_CHECK = 1;
	public static final int COMMAND_SEND_DATA_DIRECTLY = 2;
	public static final int COMMAND_BEGIN_OF_DAY = 3;
	public static final int COMMAND_END_OF_DAY = 4;
	public static final int COMMAND_OPERATOR_SHIFT = 5;
	public static final int COMMAND_SKIM = 6;
	public static final int COMMAND_PRINT_CREDIT_CARD_RECEIPT = 7;
	public static final int COMMAND_PRINT_SKIM_RECEIPT = 8;
	public static final int COMMAND_IS_ON_LINE = 9;
	public static final int COMMAND_DAYLIGHT_SAVINGS = 10;
	
	/**
	 * Data-item codes form a consecutive block of sixteen values, from FISCAL_RECEIPT_NUMBER at
	 * 5000 to FISCAL_PRINTER_VOIDED at 5015.
	 */
	public static final int FISCAL_RECEIPT_NUMBER = 5000;

	public static final int CURRENT_REDUCTION_NUMBER = 5001;

	public static final int SUPPORTS_AUTO_COUPON_CANCEL = 5002;

	public static final int TAX_AMOUNT = 5003;

	public static final int TAX_RATE = 5004;

	public static final int FISCAL_VOIDED_SALES_AMOUNT = 5005;

	public static final int FISCAL_VOIDED_TENDERS_AMOUNT = 5006;

	public static final int FISCAL_INITIAL_COUPON_NUMBER = 5007;

	public static final int FISCAL_ACTUAL_COUPON_NUMBER = 5008;

	public static final int FISCAL_INITIAL_GRAND_TOTAL = 5009;

	public static final int CONTROLS_CASH_DRAWER = 5010;

	/**
	 * Both cash-drawer COMMAND_ codes sit inside the 5000 block, not the 1-to-10 command block, so
	 * a range test on 1..10 does not match them.
	 */
	public static final int COMMAND_CASH_DRAWER_STATUS = 5011;

	public static final int COMMAND_CASH_DRAWER_OPEN = 5012;

	public static final int REFRESH_FISCAL_BUFFER = 5013;

	public static final int DAYLIGHT_SAVINGS_STATUS = 5014;

	public static final int FISCAL_PRINTER_VOIDED = 5015;

	/**
	 * ERROR_NONE marks success with 0, while ERROR_GENERICAL is a large negative value far from
	 * zero and from every positive code above.
	 */
	public static final int ERROR_NONE = 0;

	public static final int ERROR_GENERICAL = -99999999;

	/**
	 * Verification levels are consecutive ints 0 to 2, starting with VERIFICATION_NONE.
	 */
	public static final int VERIFICATION_NONE = 0;

	public static final int VERIFICATION_MESSAGES = 1;

	public static final int VERIFICATION_CASHDRAWER_STATUS = 2;

	/**
	 * Daylight-savings states are Strings "0" and "1", not ints, so compare them with equals
	 * rather than ==.
	 */
	public static final String DAYLIGHT_SAVINGS_OFF = "0";
	
	public static final String DAYLIGHT_SAVINGS_ON = "1";
    
	/**
	 * In document mode, beginFiscalDocument takes the document amount, printFiscalDocumentLine
	 * adds lines and endFiscalDocument closes the document; all three are left to the subclass.
	 */
	public abstract void beginFiscalDocument(int documentAmount) throws JposException;
	
	public abstract void setAsyncMode(boolean asyncMode) throws JposException;
	public abstract boolean getCapAdditionalLines() throws JposException;
	
	/**
	 * Power notification is not tracked: the value passed is dropped, and getPowerNotify and
	 * getPowerState keep returning 0.
	 */
	public void setPowerNotify(int powerNotification) throws JposException {
		
	}
	
	/**
	 * The arrays are the JavaPOS by-reference form: the implementation returns the item selected
	 * by dataItem, such as FISCAL_RECEIPT_NUMBER, through pData, and pOptArgs carries an optional
	 * int argument.
	 */
	public abstract void getData(int dataItem, int[] pOptArgs, String[] pData)
			throws JposException;
	public boolean getCapMapCharacterSet() throws JposException {
		return false;
	}
	
	public abstract void endFiscalDocument() throws JposException;
	public boolean getCapAdditionalHeader() throws JposException {
		return false;
	}
	
	public abstract void printFiscalDocumentLine(String documentLine) throws JposException;
	public boolean getCapAdditionalTrailer() throws JposException {
		return false;
	}
	
	public int getActualCurrency() throws JposException {
		return 0;
	}
	
	/**
	 * Non-fiscal output is bracketed by beginNonFiscal and endNonFiscal, with printNormal between
	 * them for the text lines.
	 */
	public abstract void beginNonFiscal() throws JposException;
	
	public void endItemList() throws JposException {
		
	}
	
	public void printFixedOutput(int documentType, int line, String data)
			throws JposException {
		
	}
	
	public String getAdditionalHeader() throws JposException {
		return null;
	}
	
	public abstract void endNonFiscal() throws JposException;
	
	/**
	 * Item-list calls are accepted and ignored, which matches getCapItemList reporting false.
	 */
	public void beginItemList(int vatID) throws JposException {
		
	}
	
	public void beginFixedOutput(int station, int documentType)
			throws JposException {
		
	}
	/**
	 * Opening is left to the subclass, which receives the logical device name and the callbacks it
	 * uses to raise events.
	 */
	public abstract void open(String logicalDeviceName, EventCallbacks cb) throws JposException;
	
	public void beginRemoval(int timeout) throws JposException {
		
	}
	
	public int getAmountDecimalPlaces() throws JposException {
		return 0;
	}
	public boolean getCapSetCurrency() throws JposException {
		return false;
	}
	
	public boolean getCheckTotal() throws JposException {
		return false;
	}
	
	public abstract void printNormal(int station, String data) throws JposException;
	public boolean getCapChangeDue() throws JposException {
		return false;
	}
	public boolean getCapCoverSensor() throws JposException {
		return false;
	}
	
	/**
	 * Prices and amounts use the JavaPOS currency form, a long scaled by 10,000, so a unit price
	 * of 2.50 arrives as 25000.
	 */
	public abstract void printRecItem(String description, long price, int quantity, 
			int vatInfo, long unitPrice, String unitName) throws JposException;
	/**
	 * Like most capability defaults here, this reports false until a subclass overrides it.
	 */
	public boolean getCapDoubleWidth() throws JposException {
		
		return false;
	}
	
	public boolean getCapDuplicateReceipt() throws JposException {
		
		return false;
	}
	
	public void setCheckTotal(boolean checkTotal) throws JposException {
		
	}
    
	public abstract void printRecItemAdjustment(int adjustmentType, String description, 
			long amount, int VatInfo) throws JposException;
	
	public void endFixedOutput() throws JposException {
		
	}
	
	public abstract void resetPrinter() throws JposException;
	public boolean getCapEmptyReceiptIsVoidable() throws JposException {
		return false;
	}
	public boolean getCapFiscalReceiptStation() throws JposException {
		return false;
	}
	
	public abstract boolean getCapFiscalReceiptType() throws JposException;
	
	public void setDuplicateReceipt(boolean duplicateReceipt)
			throws JposException {
		
	}
	
	public abstract void setVatValue(int vatID, String vatValue) throws JposException;
	
	public boolean getCapFixedOutput() throws JposException {
		return false;
	}
	
	public abstract void setVatTable() throws JposException;
	public abstract boolean getCapHasVatTable() throws JposException;
	public boolean getCapIndependentHeader() throws JposException {
		return false;
	}
	
	public void clearOutput() throws JposException {
		
	}
	
	public abstract void getVatEntry(int vatID, int optArgs, int[] vatRate)
			throws JposException;
	public boolean getCapItemList() throws JposException {
		return false;
	}
	
	public void verifyItem(String itemName, int vatID) throws JposException {
		
	}
	public boolean getCapJrnEmptySensor() throws JposException {
		return false;
	}
	public boolean getCapJrnNearEndSensor() throws JposException {
		return false;
	}
	public boolean getCapJrnPresent() throws JposException {
		return false;
	}
	
	public abstract void printXReport() throws JposException;
	public abstract boolean getCapNonFiscalMode() throws JposException;
	/**
	 * Unlike most defaults, this reports true, as do getCapPercentAdjustment, getCapAmountNotPaid,
	 * getCapPredefinedPaymentLines and getCapSlpFiscalDocument; a subclass whose printer lacks one
	 * of these features must override the matching getter.
	 */
	public boolean getCapOrderAdjustmentFirst() throws JposException {
		return true;
	}
    
	public abstract void printReport(int reportType, String startNum, String endNum) throws JposException;

    public boolean getCapPercentAdjustment() throws JposException {
        return true;
	}

    public int getPowerNotify() throws JposException {
        return 0;
	}

    public boolean getCapAmountNotPaid() throws JposException {
        return true;
	}

    public int getPowerState() throws JposException {
        return 0;
	}
	
    public abstract void printZReport() throws JposException;
	public boolean getCapPositiveAdjustment() throws JposException {
		return false;
	}
    
	public void clearError() throws JposException {
		
	}

    public boolean getCapPowerLossReport() throws JposException {
        return false;
	}
	
	public void printPeriodicTotalsReport(String startDate, String endDate)
			throws JposException {
		
	}
	public int getCapPowerReporting() throws JposException {
		return 0;
	}
	public boolean getCapPredefinedPaymentLines() throws JposException {
		return true;
	}
	
	/**
	 * Header and trailer lines are set through abstract methods, while getCapSetHeader,
	 * getCapSetTrailer, getNumHeaderLines and getNumTrailerLines keep their default false and 0
	 * unless overridden.
	 */
	public abstract void setHeaderLine(int line, String text, boolean doubleWidth) throws JposException;

    public void printPowerLossReport() throws JposException {
		
	}
	public abstract boolean getCapReceiptNotPaid() throws JposException;
	public boolean getCapRecEmptySensor() throws JposException {
		return false;
	}
	public boolean getCapRecNearEndSensor() throws JposException {
		return false;
	}
	public boolean getCapRecPresent() throws JposException {
		return false;
	}
	
	public abstract boolean getCapCheckTotal() throws JposException;
	
	public abstract void setPOSID(String posID, String cashierID) throws JposException;

    public boolean getCapRemainingFiscalMemory() throws JposException {
        return false;
	}
    
	public abstract void setStoreFiscalID(String id) throws JposException;

    public boolean getCapReservedWord() throws JposException {
        return false;
	}
	public abstract boolean getCapXReport() throws JposException;
    
	public abstract void setTrailerLine(int line, String text, boolean doubleWidth) throws JposException;

    public boolean getCapSetHeader() throws JposException {
		return false;
	}

    public boolean getCapSetPOSID() throws JposException {
        return false;
	}

    public boolean getCapTotalizerType() throws JposException {
        return false;
    }
	public abstract boolean getCapSetStoreFiscalID() throws JposException;
	public boolean getCapSetTrailer() throws JposException {
		return false;
	}
	public boolean getCapSetVatTable() throws JposException {
		return false;
	}
	public boolean getCapSlpEmptySensor() throws JposException {
		return false;
	}
	public boolean getCapSlpFiscalDocument() throws JposException {
		return true;
	}
	public boolean getCapSlpFullSlip() throws JposException {
		return false;
	}
	public boolean getCapSlpNearEndSensor() throws JposException {
		return false;
	}
	public boolean getCapSlpPresent() throws JposException {
        return false;
	}
    
	/**
	 * After a failed call, error details come from the abstract getErrorLevel, getErrorOutID,
	 * getErrorState and getErrorString; getErrorStation defaults to 0.
	 */
	public abstract int getErrorLevel() throws JposException;

    public boolean getCapSlpValidation() throws JposException {
        return false;
}
	public abstract int getErrorOutID() throws JposException;
	public abstract boolean getCapSubAmountAdjustment() throws JposException;
	
	/**
	 * amount and adjustment are scaled currency longs, as in printRecItem.
	 */
	public abstract void printRecVoidItem(String description, long amount,
			int quantity, int adjustmentType, long adjustment, int vatInfo)
			throws JposException;
	 
	public abstract int getErrorState() throws JposException;
	public abstract void printRecMessage(String message) throws JposException;
    public abstract boolean getCapSubPercentAdjustment() throws JposException;
	
	public int getMessageType() throws JposException {
		
		return 0;
	}
	public boolean getCapSubtotal() throws JposException {
		return false;
	}
	public boolean getCapTrainingMode() throws JposException {
		return false;
	}
	
	
	public abstract void getDate(String[] pDate) throws JposException;

    public abstract String getErrorString() throws JposException;

    public boolean getCapValidateJournal() throws JposException {
        return false;
	}
	
	public String getPreLine() throws JposException {
		
		return null;
	}
	
	public abstract int getPrinterState() throws JposException;

    public String getPredefinedPaymentLines() throws JposException {
        return null;
	}

    public boolean getJrnEmpty() throws JposException {
        return false;
	}

    public boolean getJrnNearEnd() throws JposException {
        return false;
	}

    /**
     * printRecNotPaid is abstract even though getCapReceiptNotPaid is too, so each subclass
     * decides both together.
     */
    public abstract void printRecNotPaid(String description, long amount) throws JposException;

    public boolean getRecEmpty() throws JposException {
        return false;
	}

    public boolean getRecNearEnd() throws JposException {
        return false;
	}
	
	public int getFiscalReceiptType() throws JposException {
		
		return 0;
	}

    public boolean getSlpEmpty() throws JposException {
        return false;
	}

    public boolean getSlpNearEnd() throws JposException {
        return false;
	}

    public boolean getTrainingModeActive() throws JposException {
        return false;
	}

    public int getRemainingFiscalMemory() throws JposException {
        return 0;
	}
	
	public void setFiscalReceiptType(int fiscalReceiptType)
			throws JposException {
		
	}

	public void setSlipSelection(int slipSelection) throws JposException {
		
	}
	
	public boolean getFlagWhenIdle() throws JposException {
		return false;
	}

    public void setMessageType(int messageType) throws JposException {
	}

    public int getSlipSelection() throws JposException {
        return 0;
	}

    public void setPreLine(String PreLine) throws JposException {
	}
    
	public abstract void printRecSubtotal(long amount) throws JposException;
	
    public void setFlagWhenIdle(boolean flagWhenIdle) throws JposException {
	}
	/**
	 * total and payment are both scaled longs, with description naming the tender; for a total of
	 * 10.00 paid with 20.00 the call passes 100000 and 200000.
	 */
	public abstract void printRecTotal(long total, long payment, String description) throws JposException;

    public abstract void printRecVoid(String description) throws JposException;

    public boolean getCapPostPreLine() throws JposException {
        return false;
    }
	
	public void setTotalizerType(int totalizerType) throws JposException {
		
	}
	
	public void endRemoval() throws JposException {
		
	}

    public String getPostLine() throws JposException {
       return null;
    }

    public String getChangeDue() throws JposException {
       return null;
    }
    
	/**
	 * A receipt runs from beginFiscalReceipt through item, adjustment, refund and void lines,
	 * optional printRecSubtotal and printRecTotal payments, to endFiscalReceipt; printRecVoid
	 * cancels an open receipt.
	 */
	public abstract void beginFiscalReceipt(boolean printHeader) throws JposException;
	
	public void getTotalizer(int vatID, int optArgs, String[] data)
			throws JposException {
		
	}

    public int getContractorId() throws JposException {
       return 0;
    }

    public int getDateType() throws JposException {
       return 0;
    }
    
	public abstract void endFiscalReceipt(boolean printHeader) throws JposException;
	
	/**
	 * Refund voids, training mode, duplicate receipts, insertion and package adjustments are
	 * accepted as no-ops, so callers get no error and no output.
	 */
	public void printRecRefundVoid(String description, long amount,
			int vatInfo) throws JposException {
		
	}
	public void beginTraining() throws JposException {
		
	}
	
	public void printDuplicateReceipt() throws JposException {
		
	}
	
	public void endInsertion() throws JposException {
		
	}
	
	public void beginInsertion(int timeout) throws JposException {
		
	}
	
	public void printRecPackageAdjustVoid(int adjustmentType,
			String adjustmentVoid) throws JposException {
		
	}
	
	public void endTraining() throws JposException {
		
	}

    public int getFiscalReceiptStation() throws JposException {
       return 0;
    }

    public int getNumHeaderLines() throws JposException {
       return 0;
    }

    public int getNumTrailerLines() throws JposException {
       return 0;
    }

    public int getNumVatRates() throws JposException {
       return 0;
    }

    public int getTotalizerType() throws JposException {
		
		return 0;
	}

    public int getErrorStation() throws JposException {
       return 0;
    }
	
	public String getReservedWord() throws JposException {
		
		return null;
	}
	
	public void printRecPackageAdjustment(int adjustmentType,
			String description, String vatAdjustment) throws JposException {
		
	}

	/**
	 * Closing is abstract, so each subclass releases whatever it acquired in open.
	 */
	public abstract void close() throws JposException;

	/**
	 * setDate takes the date as a String, and getDate returns it through the pDate array.
	 */
	public abstract void setDate(String date) throws JposException;

	public abstract void printRecRefund(String description, long amount, int vatInfo) throws JposException;

	public abstract void printRecSubtotalAdjustment(int adjustmentType, String description,
			long amount) throws JposException;

	public abstract void printRecCash(long amount) throws JposException;

	public abstract boolean getCapOnlyVoidLastItem() throws JposException;

	public abstract boolean getAsyncMode() throws JposException;

	public abstract boolean getDayOpened() throws JposException;

	/**
	 * Multi-contractor support is reported absent, and setContractorId below ignores its value, so
	 * getContractorId stays 0.
	 */
	public boolean getCapMultiContractor() throws JposException {
		return false;
	}

	public boolean getCapPackageAdjustment() throws JposException {
		return false;
	}

	public void setAdditionalHeader(String additionalHeader) throws JposException {
		
	}

	public String getAdditionalTrailer() throws JposException {
		return null;
	}

	public void setAdditionalTrailer(String additionalTrailer) throws JposException {
		
	}

	public void setChangeDue(String changeDue) throws JposException {
		
	}

	public void setContractorId(int contractorId) throws JposException {
		
	}

	public void setDateType(int dateType) throws JposException {
		
	}

	public void setFiscalReceiptStation(int fiscalReceiptStation) throws JposException {
		
	}

	public void setPostLine(String postLine) throws JposException {
		
	}

	public void setCurrency(int newCurrency) throws JposException {
		
	}

	public void printRecItemFuel(String description, long price, int quantity,
			int vatInfo, long unitPrice, String unitName, long specialTax,
			String specialTaxName) throws JposException {
		
	}

	public void printRecItemFuelVoid(String description, long price,
			int vatInfo, long specialTax) throws JposException {
		
	}

	public void printRecSubtotalAdjustVoid(int adjustmentType, long amount)
			throws JposException {
		
	}

	public void printRecTaxID(String taxID) throws JposException {
		
	}

	public boolean getCapAmountAdjustment() throws JposException {
		return false;
	}

	public int getOutputID() throws JposException {
		return 0;
	}

	/**
	 * getAmountDecimalPlace is a separate method from getAmountDecimalPlaces, and both return 0
	 * here.
	 */
	public int getAmountDecimalPlace() throws JposException {
		return 0;
	}

	public int getCountryCode() throws JposException {
		return 0;
	}

	public boolean getCoverOpen() throws JposException {
		return false;
	}

	public int getDescriptionLength() throws JposException {
		return 0;
	}

	public boolean getDuplicateReceipt() throws JposException {
		return false;
	}

	public int getMessageLength() throws JposException {
		return 0;
	}

	public int getQuantityDecimalPlaces() throws JposException {
		return 0;
	}

	public int getQuantityLength() throws JposException {
		return 0;
	}

	/**
	 * Statistics calls are no-ops and both statistics capabilities report false, so buffer
	 * arguments come back unchanged.
	 */
	public boolean getCapStatisticsReporting() throws JposException {
		return false;
	}

	public boolean getCapUpdateStatistics() throws JposException {
		return false;
	}

	public void resetStatistics(String statisticsBuffer) throws JposException {
		
	}

	public void retrieveStatistics(String[] statisticsBuffer) throws JposException {
		
	}

	public void updateStatistics(String statisticsBuffer) throws JposException {
		
	}
}
