/*
 * Holds lazily filled Class fields that the schema interfaces use to reach their class loader, and
 * loads classes by name.
 */
package com.selsavia.xmlbeans;

/*package*/ class ClassLiterals
{
    static Class viewTimesDocumentBeanClass;
    static Class viewTimesClass;

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
