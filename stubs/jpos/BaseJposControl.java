// Stand-in for the JavaPOS controls (org.javapos javapos-controls, not served by any registry): opens a logical name
// through the JavaPOS loader replacement (jpos.loader) and hands each called method and event to the service.
package jpos;

import jpos.loader.JposServiceConnection;
import jpos.loader.JposServiceLoader;
import jpos.services.BaseService;
import jpos.services.EventCallbacks;

/** Base of the controls: open/claim/enable/release/close go to the service the loader created. */
public abstract class BaseJposControl implements BaseControl, JposConst {
    /**
     * Every control in this stub reports this one fixed description, while each JavaPOS control
     * reports its own.
     */
    protected String deviceControlDescription = "JavaPOS control stand-in";
    protected int deviceControlVersion = 1008000;
    protected BaseService service;
    protected int serviceVersion;
    protected boolean bOpen;
    protected JposServiceConnection serviceConnection;

    protected abstract EventCallbacks createEventCallbacks();

    protected abstract void setDeviceService(BaseService service, int serviceVersion) throws JposException;

    protected BaseService opened() throws JposException {
        if (!bOpen) throw new JposException(JPOS_E_CLOSED, "Control not opened");
        return service;
    }

    public synchronized void open(String logicalDeviceName) throws JposException {
        if (bOpen) throw new JposException(JPOS_E_ILLEGAL, "Device control already open");
        JposServiceConnection connection = JposServiceLoader.findService(logicalDeviceName);
        connection.connect();
        try {
            BaseService s = (BaseService) connection.getService();
            int version = s.getDeviceServiceVersion();
            setDeviceService(s, version);
            s.open(logicalDeviceName, createEventCallbacks());
            service = s;
            serviceVersion = version;
            serviceConnection = connection;
            bOpen = true;
        } catch (JposException | RuntimeException e) {
            connection.disconnect();
            throw e;
        }
    }

    public synchronized void close() throws JposException {
        opened().close();
        bOpen = false;
        service = null;
        JposServiceConnection connection = serviceConnection;
        serviceConnection = null;
        connection.disconnect();
    }

    /**
     * These calls pass a runtime exception from the service through unchanged; the JavaPOS
     * controls wrap any non-JposException from the service in a JposException with JPOS_E_FAILURE.
     */
    public void claim(int timeout) throws JposException { opened().claim(timeout); }
    public void release() throws JposException { opened().release(); }
    public void checkHealth(int level) throws JposException { opened().checkHealth(level); }
    public void directIO(int command, int[] data, Object object) throws JposException { opened().directIO(command, data, object); }
    public String getCheckHealthText() throws JposException { return opened().getCheckHealthText(); }
    public boolean getClaimed() throws JposException { return opened().getClaimed(); }
    public String getDeviceControlDescription() { return deviceControlDescription; }
    public int getDeviceControlVersion() { return deviceControlVersion; }
    public boolean getDeviceEnabled() throws JposException { return opened().getDeviceEnabled(); }
    public void setDeviceEnabled(boolean enabled) throws JposException { opened().setDeviceEnabled(enabled); }
    public String getDeviceServiceDescription() throws JposException { return opened().getDeviceServiceDescription(); }
    public int getDeviceServiceVersion() throws JposException { return opened().getDeviceServiceVersion(); }
    public boolean getFreezeEvents() throws JposException { return opened().getFreezeEvents(); }
    public void setFreezeEvents(boolean freeze) throws JposException { opened().setFreezeEvents(freeze); }
    public String getPhysicalDeviceDescription() throws JposException { return opened().getPhysicalDeviceDescription(); }
    public String getPhysicalDeviceName() throws JposException { return opened().getPhysicalDeviceName(); }

    public int getState() {
        if (!bOpen) return JPOS_S_CLOSED;
        try {
            return service.getState();
        } catch (JposException e) {
            return JPOS_S_ERROR;
        }
    }
}
