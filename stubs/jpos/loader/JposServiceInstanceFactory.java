// Stand-in for the JavaPOS configuration loader (org.javapos javapos-config-loader, not served by any registry):
// a small working replacement with only the members the project calls.
package jpos.loader;

import jpos.JposException;
import jpos.config.JposEntry;

/** Creates the service of an entry; named by the entry's serviceInstanceFactoryClass property. */
public interface JposServiceInstanceFactory {
    JposServiceInstance createInstance(String logicalName, JposEntry entry) throws JposException;
}
