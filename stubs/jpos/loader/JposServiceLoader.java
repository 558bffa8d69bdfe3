// Stand-in for the JavaPOS configuration loader (org.javapos javapos-config-loader, not served by any registry):
// a small working replacement with only the members the project calls.
package jpos.loader;

import java.util.LinkedHashMap;
import java.util.Map;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.config.JposEntryRegistry;

/** Holds the registry of entries (in memory) and connects a logical name to the service its entry names. */
public final class JposServiceLoader {
    private static final JposServiceManager MANAGER = new JposServiceManager();

    private JposServiceLoader() {
    }

    public static JposServiceManager getManager() {
        return MANAGER;
    }

    public static JposServiceConnection findService(String logicalName) throws JposException {
        return MANAGER.createConnection(logicalName);
    }

    /** The in-memory registry. */
    static final class Registry implements JposEntryRegistry {
        private final Map<String, JposEntry> entries = new LinkedHashMap<>();

        public synchronized boolean hasJposEntry(String logicalName) {
            return entries.containsKey(logicalName);
        }

        public synchronized JposEntry getJposEntry(String logicalName) {
            return entries.get(logicalName);
        }

        public synchronized void addJposEntry(JposEntry entry) {
            entries.put(entry.getLogicalName(), entry);
        }

        public synchronized void removeJposEntry(String logicalName) {
            entries.remove(logicalName);
        }
    }

    /** Creates the service of a logical name: its entry's factory class, then the factory's instance. */
    static JposServiceInstance createService(JposEntryRegistry registry, String logicalName) throws JposException {
        JposEntry entry = registry.getJposEntry(logicalName);
        if (entry == null) {
            throw new JposException(JposConst.JPOS_E_NOEXIST, "No JavaPOS entry for " + logicalName);
        }
        Object factoryClass = entry.getPropertyValue(JposEntry.SERVICE_INSTANCE_FACTORY_CLASS_PROP_NAME);
        if (!(factoryClass instanceof String)) {
            throw new JposException(JposConst.JPOS_E_NOSERVICE, "No service factory in the entry of " + logicalName);
        }
        JposServiceInstanceFactory factory;
        try {
            factory = (JposServiceInstanceFactory) Class.forName((String) factoryClass).getConstructor().newInstance();
        } catch (Exception e) {
            throw new JposException(JposConst.JPOS_E_NOSERVICE, "Cannot create the service factory " + factoryClass, e);
        }
        return factory.createInstance(logicalName, entry);
    }
}
