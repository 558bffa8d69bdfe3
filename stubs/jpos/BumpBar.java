// Stand-in for the JavaPOS controls (org.javapos javapos-controls, not served by any registry): opens a logical name
// through the JavaPOS loader replacement (jpos.loader) and hands each called method and event to the service.
package jpos;

import jpos.services.BaseService;
import jpos.services.BumpBarService17;

public class BumpBar extends EventListeningControl {
    protected BumpBarService17 service17;

    protected void setDeviceService(BaseService service, int serviceVersion) throws JposException {
        if (!(service instanceof BumpBarService17)) throw new JposException(JPOS_E_NOSERVICE, "Service does not implement BumpBarService17");
        service17 = (BumpBarService17) service;
    }

    protected BumpBarService17 svc() throws JposException {
        opened();
        return service17;
    }


}
