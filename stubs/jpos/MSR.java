// Stand-in for the JavaPOS controls (org.javapos javapos-controls, not served by any registry): opens a logical name
// through the JavaPOS loader replacement (jpos.loader) and hands each called method and event to the service.
package jpos;

import jpos.services.BaseService;
import jpos.services.MSRService17;

public class MSR extends EventListeningControl {
    protected MSRService17 service17;

    protected void setDeviceService(BaseService service, int serviceVersion) throws JposException {
        if (!(service instanceof MSRService17)) throw new JposException(JPOS_E_NOSERVICE, "Service does not implement MSRService17");
        service17 = (MSRService17) service;
    }

    protected MSRService17 svc() throws JposException {
        opened();
        return service17;
    }

    public void clearInput() throws JposException { svc().clearInput(); }
    public String getTitle() throws JposException { return svc().getTitle(); }
    public byte[] getTrack1Data() throws JposException { return svc().getTrack1Data(); }
    public byte[] getTrack2Data() throws JposException { return svc().getTrack2Data(); }
    public byte[] getTrack3Data() throws JposException { return svc().getTrack3Data(); }
    public void setDataEventEnabled(boolean a0) throws JposException { svc().setDataEventEnabled(a0); }
}
