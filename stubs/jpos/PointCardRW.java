// Stand-in for the JavaPOS controls (org.javapos javapos-controls, not served by any registry): opens a logical name
// through the JavaPOS loader replacement (jpos.loader) and hands each called method and event to the service.
package jpos;

import jpos.services.BaseService;
import jpos.services.PointCardRWService17;

public class PointCardRW extends EventListeningControl {
    protected PointCardRWService17 service17;

    protected void setDeviceService(BaseService service, int serviceVersion) throws JposException {
        if (!(service instanceof PointCardRWService17)) throw new JposException(JPOS_E_NOSERVICE, "Service does not implement PointCardRWService17");
        service17 = (PointCardRWService17) service;
    }

    protected PointCardRWService17 svc() throws JposException {
        opened();
        return service17;
    }

    public void beginInsertion(int a0) throws JposException { svc().beginInsertion(a0); }
    public void endInsertion() throws JposException { svc().endInsertion(); }
    public void setDataEventEnabled(boolean a0) throws JposException { svc().setDataEventEnabled(a0); }
}
