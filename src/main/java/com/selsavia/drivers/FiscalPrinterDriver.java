/*
 * Declares the fiscal printer category on top of NewPOSDriver: integer command IDs grouped as
 * static queries, receipt start-to-end steps, reports and status, plus the abstract operations a
 * concrete printer driver implements. The generic execCmd route is closed here because it is final
 * and returns null, so callers invoke the abstract methods directly on a subclass instance. Many
 * methods hand back results by filling caller-supplied arrays rather than returning them, and the
 * getCap methods report which optional operations a device offers. init, claim, release, close and
 * getCategoryId stay abstract from NewPOSDriver, so each concrete subclass supplies them as well.
 */
package com.selsavia.drivers;

/** Represents the FiscalPrinter category.
 * Fiscal printers can be used to print receipts and reports.
 */
public abstract class FiscalPrinterDriver extends NewPOSDriver {

    // command IDs

    // static
    public static final int CMD_PRINTER_IS_READY                      = 20007;
    /**
     * Across the four groups the 25 IDs cover 20001 to 20025 with each value used once, but they
     * are not declared in numeric order (SET_POS_ID 20003 sits after VOID_COUPON 20005), so a new
     * ID has to be checked against every group to avoid a clash.
     */
    public static final int CMD_PRINTER_PROCESS_ITEMS                 = 20008;
    public static final int CMD_PRINTER_DIRECT_IO                     = 20009;
    public static final int CMD_PRINTER_GET_INFO                      = 20010;
    public static final int CMD_PRINTER_GET_CURRENT_GT                = 20011;
    public static final int CMD_PRINTER_GET_CURRENT_VOIDED_RECEIPTS_AMOUNT = 20012;
    public static final int CMD_PRINTER_SET_DATETIME                  = 20013;
    public static final int CMD_PRINTER_GET_CURRENT_COUPON            = 20014;

    // start-end document
    public static final int CMD_PRINTER_PRINT_RECEIPT_BEGIN           = 20001;
    public static final int CMD_PRINTER_PRINT_RECEIPT_ITEM            = 20002;
    public static final int CMD_PRINTER_PRINT_RECEIPT_VOID_ITEM       = 20004;
    public static final int CMD_PRINTER_PRINT_RECEIPT_VOID_COUPON     = 20005;
    public static final int CMD_PRINTER_SET_POS_ID                    = 20003;
    public static final int CMD_PRINTER_PRINT_RECEIPT_END             = 20006;
    public static final int CMD_PRINTER_PRINT_BANK_CHECK              = 20015;

    // report
    public static final int CMD_PRINTER_BEGIN_OF_DAY                  = 20016;
    /**
     * Declared order differs from numeric order here: PRINT_SKIM 20017 and PRINT_OPERATOR_SHIFT
     * 20018 both come below PRINT_Z_REPORT 20019.
     */
    public static final int CMD_PRINTER_PRINT_Z_REPORT                = 20019;
    public static final int CMD_PRINTER_PRINT_SKIM                    = 20017;
    public static final int CMD_PRINTER_PRINT_OPERATOR_SHIFT          = 20018;
    public static final int CMD_PRINTER_PRINT_MEMORY_DUMP             = 20020;
    public static final int CMD_PRINTER_PRINT_MEMORY_X                = 20021;

    // status/misc
    public static final int CMD_PRINTER_SHUTDOWN                      = 20022;

    /**
     * These three continue after SHUTDOWN at 20022, and 20025 is the highest ID in use.
     */
    public static final int CMD_PRINTER_GET_DAYLIGHT_SAVINGS          = 20023;
    public static final int CMD_PRINTER_GET_PRINTER_VOIDED            = 20024;
    public static final int CMD_PRINTER_GET_JOB_STATUS                = 20025;

    // commands of this category are not dispatched here
    final DriverResponse execCmd(int cmdID, String[] args) {
        // Callers receive null rather than the shared FUNCTION_NOT_FOUND response, so any code
        // reaching this path must null-check before reading a code or payload.
        return null;
    }

    /**
     * Out-parameter style: the date is written into the caller's array, so the caller must pass a
     * non-null array with room for the result.
     */
    public abstract void getDate(String[] ret);
    public abstract void setDate(String date);
    public abstract void resetPrinter();
    public abstract int getPrinterState();
    /**
     * The only operation with a default body, so a subclass that does not override it silently
     * ignores the receipt type.
     */
    public void setFiscalReceiptType(int type) {}
    /**
     * Numeric results go into ret_data and text results into ret_data_str, both supplied by the
     * caller; which slots are filled depends on data_item and on the implementation.
     */
    public abstract void getData(int data_item, int[] ret_data, String[] ret_data_str);
    public abstract void beginFiscalDocument(int doc_type);
    public abstract void endFiscalDocument();
    public abstract void beginFiscalReceipt(boolean print_header);
    public abstract void endFiscalReceipt(boolean print_header);
    public abstract void printFiscalDocumentLine(String doc_data);
    public abstract void endNonFiscal();
    public abstract void beginNonFiscal();
    public abstract void printNormal(int station, String data);
    /**
     * Money is passed as long rather than the BigDecimal used by NewPOSDriver's argument helpers,
     * so callers convert amounts before calling.
     */
    public abstract void printRecCash(long amount);
    public abstract void printRecItem(String desc, long price, int qty, int vat_id, long amount, String vat_str);
    public abstract void printRecItemAdjustment(int adj_type, String desc, long amount, int vat_id);
    public abstract void printRecMessage(String msg);
    public abstract void printRecNotPaid(String desc, long amount);
    public abstract void printRecRefund(String desc, long amount, int vat_id);
    public abstract void printRecSubtotal(long amount);
    public abstract void printRecSubtotalAdjustment(int adj_type, String desc, long amount);
    public abstract void printRecTotal(long bill, long amount, String poe);
    public abstract void printRecVoid(String desc);
    /**
     * Mirrors printRecItem, but the VAT comes as an int vat_val where printRecItem takes a String
     * vat_str.
     */
    public abstract void printRecVoidItem(String desc, long price, int qty, int vat_id, long amount, int vat_val);
    public abstract int getErrorLevel();
    public abstract int getErrorOutID();
    public abstract int getErrorState();
    public abstract String getErrorString();
    /**
     * Results are written into ret_o_val_list, with opt_flag selecting what is returned.
     */
    public abstract void getVatEntry(int vat_id, int opt_flag, int[] ret_o_val_list);
    public abstract void setVatTable();
    public abstract void setVatValue(int vat_id, String vat_str);
    public abstract void printXReport();
    public abstract void printZReport();
    public abstract void printReport(int r_type, String time_start, String time_end);
    public abstract void setHeaderLine(int line_id, String text, boolean doubleWidth);
    public abstract void setTrailerLine(int line_id, String text, boolean doubleWidth);
    public abstract void setPOSID(String pos_id, String pos_nr);
    public abstract void setStoreFiscalID(String id);
    /**
     * Capability queries return plain booleans; nothing in this class consults them before the
     * matching operation runs, so that check falls to callers or subclasses.
     */
    public abstract boolean getCapFiscalReceiptType();
    public abstract boolean getCapOnlyVoidLastItem();
    public abstract boolean getCapSubAmountAdjustment();
    public abstract boolean getCapSubPercentAdjustment();
    public abstract boolean getCapXReport();
    public abstract boolean getAsyncMode();
    public abstract boolean getDayOpened();
    public abstract void setAsyncMode(boolean async);
    /**
     * Device-specific passthrough: the meaning of the int, the int array and the Object is left
     * entirely to the concrete driver.
     */
    public abstract void directIO(int param1, int[] param2, Object param3);
    public abstract boolean getCapSetPOSID();
    public abstract boolean getCapSetStoreFiscalID();
    public abstract boolean getCapSetVatTable();
    public abstract boolean getCapNonFiscalMode();
    public abstract boolean getCapReceiptNotPaid();
    public abstract boolean getCapHasVatTable();
    public abstract boolean getCapAdditionalLines();
    public abstract boolean getCapCheckTotal();

}
