package com.selsavia.xmlbeans;

/**
 * Lazily resolved class literals for the schema types of ItemViewDocumentBean.
 */
class ClassLiteralHolder
{
    static Class itemViewDocumentBeanClass;
    static Class itemViewClass;
    static Class promoClass;

    static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException cnfe)
        {
            // Rethrows the checked exception as an Error, keeping it as the cause, so interface
            // field initializers can call this.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }

}
