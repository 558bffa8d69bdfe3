// Stand-in for the JavaPOS controls (org.javapos javapos-controls, not served by any registry): opens a logical name
// through the JavaPOS loader replacement (jpos.loader) and hands each called method and event to the service.
package jpos;

import jpos.services.BaseService;
import jpos.services.ToneIndicatorService17;

public class ToneIndicator extends EventListeningControl {
    protected ToneIndicatorService17 service17;

    protected void setDeviceService(BaseService service, int serviceVersion) throws JposException {
        if (!(service instanceof ToneIndicatorService17)) throw new JposException(JPOS_E_NOSERVICE, "Service does not implement ToneIndicatorService17");
        service17 = (ToneIndicatorService17) service;
    }

    protected ToneIndicatorService17 svc() throws JposException {
        opened();
        return service17;
    }

    public void soundImmediate() throws JposException { svc().soundImmediate(); }
}
