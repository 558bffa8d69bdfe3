// Stand-in for the JavaPOS configuration loader (org.javapos javapos-config-loader, not served by any registry):
// a small working replacement with only the members the project calls.
package jpos.config;

/** One logical device of the JavaPOS registry: a set of named properties. */
public interface JposEntry {
    String LOGICAL_NAME_PROP_NAME = "logicalName";
    String SERVICE_INSTANCE_FACTORY_CLASS_PROP_NAME = "serviceInstanceFactoryClass";

    Object addProperty(String name, Object value);
    Object getPropertyValue(String name);
    boolean hasPropertyWithName(String name);
    Object removeProperty(String name);
    String getLogicalName();
}
