// Stand-in for the JavaPOS controls (org.javapos javapos-controls, not served by any registry): opens a logical name
// through the JavaPOS loader replacement (jpos.loader) and hands each called method and event to the service.
package jpos;

import jpos.services.BaseService;
import jpos.services.LineDisplayService17;

public class LineDisplay extends EventListeningControl {
    protected LineDisplayService17 service17;

    protected void setDeviceService(BaseService service, int serviceVersion) throws JposException {
        if (!(service instanceof LineDisplayService17)) throw new JposException(JPOS_E_NOSERVICE, "Service does not implement LineDisplayService17");
        service17 = (LineDisplayService17) service;
    }

    protected LineDisplayService17 svc() throws JposException {
        opened();
        return service17;
    }

    public void clearText() throws JposException { svc().clearText(); }
    public void displayText(String a0, int a1) throws JposException { svc().displayText(a0, a1); }
}
