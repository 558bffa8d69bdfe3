// Stand-in for the JavaPOS controls (org.javapos javapos-controls, not served by any registry): opens a logical name
// through the JavaPOS loader replacement (jpos.loader) and hands each called method and event to the service.
package jpos;

import jpos.services.BaseService;
import jpos.services.CashDrawerService17;

public class CashDrawer extends EventListeningControl {
    protected CashDrawerService17 service17;

    protected void setDeviceService(BaseService service, int serviceVersion) throws JposException {
        if (!(service instanceof CashDrawerService17)) throw new JposException(JPOS_E_NOSERVICE, "Service does not implement CashDrawerService17");
        service17 = (CashDrawerService17) service;
    }

    protected CashDrawerService17 svc() throws JposException {
        opened();
        return service17;
    }

    public boolean getDrawerOpened() throws JposException { return svc().getDrawerOpened(); }
    public void openDrawer() throws JposException { svc().openDrawer(); }
}
