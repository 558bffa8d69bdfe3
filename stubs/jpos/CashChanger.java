// Stand-in for the JavaPOS controls (org.javapos javapos-controls, not served by any registry): opens a logical name
// through the JavaPOS loader replacement (jpos.loader) and hands each called method and event to the service.
package jpos;

import jpos.services.BaseService;
import jpos.services.CashChangerService18;
import jpos.services.CashChangerService17;

public class CashChanger extends EventListeningControl {
    protected CashChangerService17 service17;

    protected void setDeviceService(BaseService service, int serviceVersion) throws JposException {
        if (!(service instanceof CashChangerService17)) throw new JposException(JPOS_E_NOSERVICE, "Service does not implement CashChangerService17");
        service17 = (CashChangerService17) service;
    }

    protected CashChangerService17 svc() throws JposException {
        opened();
        return service17;
    }

    public void dispenseCash(String a0) throws JposException { svc().dispenseCash(a0); }
    public int getDeviceStatus() throws JposException { return svc().getDeviceStatus(); }
    public void resetStatistics(String a0) throws JposException { ((CashChangerService18) svc()).resetStatistics(a0); }
    public void retrieveStatistics(String[] a0) throws JposException { ((CashChangerService18) svc()).retrieveStatistics(a0); }
}
