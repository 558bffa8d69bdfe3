// Stand-in for the JavaPOS controls (org.javapos javapos-controls, not served by any registry): opens a logical name
// through the JavaPOS loader replacement (jpos.loader) and hands each called method and event to the service.
package jpos;

import jpos.services.BaseService;
import jpos.services.POSPrinterService17;

public class POSPrinter extends EventListeningControl {
    protected POSPrinterService17 service17;

    protected void setDeviceService(BaseService service, int serviceVersion) throws JposException {
        if (!(service instanceof POSPrinterService17)) throw new JposException(JPOS_E_NOSERVICE, "Service does not implement POSPrinterService17");
        service17 = (POSPrinterService17) service;
    }

    protected POSPrinterService17 svc() throws JposException {
        opened();
        return service17;
    }

    public void cutPaper(int a0) throws JposException { svc().cutPaper(a0); }
    public void printNormal(int a0, String a1) throws JposException { svc().printNormal(a0, a1); }
    public void setAsyncMode(boolean a0) throws JposException { svc().setAsyncMode(a0); }
}
