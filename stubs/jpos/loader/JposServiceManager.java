// Stand-in for the JavaPOS configuration loader (org.javapos javapos-config-loader, not served by any registry):
// a small working replacement with only the members the project calls.
package jpos.loader;

import jpos.JposException;
import jpos.config.JposEntryRegistry;

public final class JposServiceManager {
    private final JposEntryRegistry registry = new JposServiceLoader.Registry();

    JposServiceManager() {
    }

    public JposEntryRegistry getEntryRegistry() {
        return registry;
    }

    public JposServiceConnection createConnection(String logicalName) throws JposException {
        return new JposServiceConnection(logicalName, registry);
    }
}
