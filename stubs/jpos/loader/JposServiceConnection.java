// Stand-in for the JavaPOS configuration loader (org.javapos javapos-config-loader, not served by any registry):
// a small working replacement with only the members the project calls.
package jpos.loader;

import jpos.JposException;
import jpos.config.JposEntryRegistry;

/** The link of a control to the service created for its logical name. */
public final class JposServiceConnection {
    private final String logicalName;
    private final JposEntryRegistry registry;
    private JposServiceInstance service;

    JposServiceConnection(String logicalName, JposEntryRegistry registry) {
        this.logicalName = logicalName;
        this.registry = registry;
    }

    public String getLogicalName() {
        return logicalName;
    }

    public boolean isConnected() {
        return service != null;
    }

    public void connect() throws JposException {
        if (service == null) {
            service = JposServiceLoader.createService(registry, logicalName);
        }
    }

    public JposServiceInstance getService() {
        return service;
    }

    public void disconnect() throws JposException {
        if (service != null) {
            JposServiceInstance s = service;
            service = null;
            s.deleteInstance();
        }
    }
}
