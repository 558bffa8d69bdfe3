// Stand-in for the JavaPOS controls (org.javapos javapos-controls, not served by any registry): opens a logical name
// through the JavaPOS loader replacement (jpos.loader) and hands each called method and event to the service.
package jpos;

import jpos.services.BaseService;
import jpos.services.FiscalPrinterService17;

public class FiscalPrinter extends EventListeningControl {
    protected FiscalPrinterService17 service17;

    /**
     * The version argument is ignored, and the service must implement FiscalPrinterService17
     * whatever version it reports. The JavaPOS control instead casts to each service interface
     * only up to the reported version, so it also accepts a service that reports an older version.
     */
    protected void setDeviceService(BaseService service, int serviceVersion) throws JposException {
        if (!(service instanceof FiscalPrinterService17)) throw new JposException(JPOS_E_NOSERVICE, "Service does not implement FiscalPrinterService17");
        service17 = (FiscalPrinterService17) service;
    }

    protected FiscalPrinterService17 svc() throws JposException {
        opened();
        return service17;
    }

    /**
     * A runtime exception thrown by the service reaches the caller unchanged here and in every
     * method below, while the JavaPOS control wraps it in a JposException with JPOS_E_FAILURE.
     */
    public void beginFiscalDocument(int a0) throws JposException { svc().beginFiscalDocument(a0); }
    public void beginFiscalReceipt(boolean a0) throws JposException { svc().beginFiscalReceipt(a0); }
    public void beginNonFiscal() throws JposException { svc().beginNonFiscal(); }
    public void endFiscalDocument() throws JposException { svc().endFiscalDocument(); }
    public void endFiscalReceipt(boolean a0) throws JposException { svc().endFiscalReceipt(a0); }
    public void endNonFiscal() throws JposException { svc().endNonFiscal(); }
    public boolean getAsyncMode() throws JposException { return svc().getAsyncMode(); }
    public boolean getCapAdditionalLines() throws JposException { return svc().getCapAdditionalLines(); }
    public boolean getCapCheckTotal() throws JposException { return svc().getCapCheckTotal(); }
    public boolean getCapFiscalReceiptType() throws JposException { return svc().getCapFiscalReceiptType(); }
    public boolean getCapHasVatTable() throws JposException { return svc().getCapHasVatTable(); }
    public boolean getCapNonFiscalMode() throws JposException { return svc().getCapNonFiscalMode(); }
    public boolean getCapOnlyVoidLastItem() throws JposException { return svc().getCapOnlyVoidLastItem(); }
    public boolean getCapReceiptNotPaid() throws JposException { return svc().getCapReceiptNotPaid(); }
    public boolean getCapSetPOSID() throws JposException { return svc().getCapSetPOSID(); }
    public boolean getCapSetStoreFiscalID() throws JposException { return svc().getCapSetStoreFiscalID(); }
    public boolean getCapSetVatTable() throws JposException { return svc().getCapSetVatTable(); }
    public boolean getCapSubAmountAdjustment() throws JposException { return svc().getCapSubAmountAdjustment(); }
    public boolean getCapSubPercentAdjustment() throws JposException { return svc().getCapSubPercentAdjustment(); }
    public boolean getCapXReport() throws JposException { return svc().getCapXReport(); }
    public void getData(int a0, int[] a1, String[] a2) throws JposException { svc().getData(a0, a1, a2); }
    public void getDate(String[] a0) throws JposException { svc().getDate(a0); }
    public boolean getDayOpened() throws JposException { return svc().getDayOpened(); }
    public int getErrorLevel() throws JposException { return svc().getErrorLevel(); }
    public int getErrorOutID() throws JposException { return svc().getErrorOutID(); }
    public int getErrorState() throws JposException { return svc().getErrorState(); }
    public String getErrorString() throws JposException { return svc().getErrorString(); }
    public int getPrinterState() throws JposException { return svc().getPrinterState(); }
    public void getVatEntry(int a0, int a1, int[] a2) throws JposException { svc().getVatEntry(a0, a1, a2); }
    public void printFiscalDocumentLine(String a0) throws JposException { svc().printFiscalDocumentLine(a0); }
    public void printNormal(int a0, String a1) throws JposException { svc().printNormal(a0, a1); }
    public void printRecCash(long a0) throws JposException { svc().printRecCash(a0); }
    public void printRecItem(String a0, long a1, int a2, int a3, long a4, String a5) throws JposException { svc().printRecItem(a0, a1, a2, a3, a4, a5); }
    public void printRecItemAdjustment(int a0, String a1, long a2, int a3) throws JposException { svc().printRecItemAdjustment(a0, a1, a2, a3); }
    public void printRecMessage(String a0) throws JposException { svc().printRecMessage(a0); }
    public void printRecNotPaid(String a0, long a1) throws JposException { svc().printRecNotPaid(a0, a1); }
    public void printRecRefund(String a0, long a1, int a2) throws JposException { svc().printRecRefund(a0, a1, a2); }
    public void printRecSubtotal(long a0) throws JposException { svc().printRecSubtotal(a0); }
    public void printRecSubtotalAdjustment(int a0, String a1, long a2) throws JposException { svc().printRecSubtotalAdjustment(a0, a1, a2); }
    public void printRecTotal(long a0, long a1, String a2) throws JposException { svc().printRecTotal(a0, a1, a2); }
    public void printRecVoid(String a0) throws JposException { svc().printRecVoid(a0); }
    public void printRecVoidItem(String a0, long a1, int a2, int a3, long a4, int a5) throws JposException { svc().printRecVoidItem(a0, a1, a2, a3, a4, a5); }
    public void printReport(int a0, String a1, String a2) throws JposException { svc().printReport(a0, a1, a2); }
    public void printXReport() throws JposException { svc().printXReport(); }
    public void printZReport() throws JposException { svc().printZReport(); }
    public void resetPrinter() throws JposException { svc().resetPrinter(); }
    public void setAsyncMode(boolean a0) throws JposException { svc().setAsyncMode(a0); }
    public void setDate(String a0) throws JposException { svc().setDate(a0); }
    public void setFiscalReceiptType(int a0) throws JposException { svc().setFiscalReceiptType(a0); }
    public void setHeaderLine(int a0, String a1, boolean a2) throws JposException { svc().setHeaderLine(a0, a1, a2); }
    public void setPOSID(String a0, String a1) throws JposException { svc().setPOSID(a0, a1); }
    public void setStoreFiscalID(String a0) throws JposException { svc().setStoreFiscalID(a0); }
    public void setTrailerLine(int a0, String a1, boolean a2) throws JposException { svc().setTrailerLine(a0, a1, a2); }
    public void setVatTable() throws JposException { svc().setVatTable(); }
    public void setVatValue(int a0, String a1) throws JposException { svc().setVatValue(a0, a1); }
}
