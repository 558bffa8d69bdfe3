// Stand-in for the JavaPOS configuration loader (org.javapos javapos-config-loader, not served by any registry):
// a small working replacement with only the members the project calls.
package jpos.config.simple;

import java.util.HashMap;
import java.util.Map;

import jpos.config.JposEntry;

public class SimpleEntry implements JposEntry {
    private final Map<String, Object> properties = new HashMap<>();

    public synchronized Object addProperty(String name, Object value) {
        return properties.put(name, value);
    }

    public synchronized Object getPropertyValue(String name) {
        return properties.get(name);
    }

    public synchronized boolean hasPropertyWithName(String name) {
        return properties.containsKey(name);
    }

    public synchronized Object removeProperty(String name) {
        return properties.remove(name);
    }

    public String getLogicalName() {
        return (String) getPropertyValue(LOGICAL_NAME_PROP_NAME);
    }
}
