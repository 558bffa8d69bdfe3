// Stand-in for the JavaPOS configuration loader (org.javapos javapos-config-loader, not served by any registry):
// a small working replacement with only the members the project calls.
package jpos.config;

/** The entries of the JavaPOS registry, by logical name. */
public interface JposEntryRegistry {
    boolean hasJposEntry(String logicalName);
    JposEntry getJposEntry(String logicalName);
    void addJposEntry(JposEntry entry);
    void removeJposEntry(String logicalName);
}
