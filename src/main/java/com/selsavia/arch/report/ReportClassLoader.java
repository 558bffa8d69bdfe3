/*
 * A class loader that lets the parent find a class and then refuses it unless its name starts with
 * a permitted prefix or is in a fixed set of allowed names. The set holds the names of a list of
 * core Java types and of the classes in DEFINED_CLASSES, and it is built once in the static
 * initializer. A refused class raises ClassDeniedException with the class name as its argument.
 * The class tables and messages come from the same per-char XOR decoding used by the other classes
 * here.
 */
package com.selsavia.arch.report;

import com.selsavia.arch.exception.unrecoverable.ClassDeniedException;

import java.util.HashSet;

public class ReportClassLoader extends ClassLoader {
    /**
     * Each row pairs a Class with a text value, and only the Class in column 0 feeds the allowed
     * set here.
     */
    public static final Object[][] DEFINED_CLASSES;
    /**
     * Core Java types that may be loaded by their exact names.
     */
    private static final Class[] STANDARD_CLASSES;
    private static String[] strings;
    /**
     * Filled only in the static block and not changed afterwards; lookups use exact fully
     * qualified names.
     */
    private static final HashSet ALLOWED_CLASS_NAMES;
    /**
     * Cached Class objects, each set on first use inside the initializer.
     */
    static Class stringBufferClass;
    static Class bigDecimalClass;
    static Class npsApiClass;
    static Class npsXMLElementWrapperClass;
    static Class npsXMLWrapperClass;
    static Class objectClass;
    static Class stringClass;
    static Class integerClass;
    static Class longClass;
    static Class doubleClass;
    static Class floatClass;
    static Class characterClass;
    static Class booleanClass;
    static Class throwableClass;
    static Class errorClass;
    static Class exceptionClass;
    static Class voidClass;

    static {
        // Entry 0 is the denial message key and entry 1 is the permitted name prefix.
        strings = (new String[]{decode(decode("")), decode(decode(""))});
        // If any listed class cannot be found, classForName throws NoClassDefFoundError and this
        // loader class cannot initialize.
        DEFINED_CLASSES = new Object[][]{
                {stringBufferClass == null ? (stringBufferClass = classForName(decode(decode("")))) : stringBufferClass, decode(decode(""))},
                {bigDecimalClass == null ? (bigDecimalClass = classForName(decode(decode("")))) : bigDecimalClass, decode(decode(""))},
                {npsApiClass == null ? (npsApiClass = classForName(decode(decode("")))) : npsApiClass, decode(decode(""))},
                {npsXMLElementWrapperClass == null ? (npsXMLElementWrapperClass = classForName(decode(decode("")))) : npsXMLElementWrapperClass, decode(decode(""))},
                {npsXMLWrapperClass == null ? (npsXMLWrapperClass = classForName(decode(decode("")))) : npsXMLWrapperClass, decode(decode(""))},
        };
        STANDARD_CLASSES = new Class[]{
                objectClass == null ? (objectClass = classForName(decode(decode("")))) : objectClass,
                stringClass == null ? (stringClass = classForName(decode(decode("")))) : stringClass,
                integerClass == null ? (integerClass = classForName(decode(decode("")))) : integerClass,
                longClass == null ? (longClass = classForName(decode(decode("")))) : longClass,
                doubleClass == null ? (doubleClass = classForName(decode(decode("")))) : doubleClass,
                floatClass == null ? (floatClass = classForName(decode(decode("")))) : floatClass,
                characterClass == null ? (characterClass = classForName(decode(decode("")))) : characterClass,
                booleanClass == null ? (booleanClass = classForName(decode(decode("")))) : booleanClass,
                throwableClass == null ? (throwableClass = classForName(decode(decode("")))) : throwableClass,
                errorClass == null ? (errorClass = classForName(decode(decode("")))) : errorClass,
                exceptionClass == null ? (exceptionClass = classForName(decode(decode("")))) : exceptionClass,
                voidClass == null ? (voidClass = classForName(decode(decode("")))) : voidClass
        };
        ALLOWED_CLASS_NAMES = new HashSet();
        // Uses getName, so the set holds the same fully qualified form that loadClass receives.
        for(int i = 0; i < STANDARD_CLASSES.length; i++)
            ALLOWED_CLASS_NAMES.add(STANDARD_CLASSES[i].getName());

        for(int i = 0; i < DEFINED_CLASSES.length; i++)
            ALLOWED_CLASS_NAMES.add(((Class)DEFINED_CLASSES[i][0]).getName());

    }

    // Only classes under the permitted prefix or in the allowed set may be loaded by report scripts
    protected synchronized Class loadClass(String name, boolean resolve) 
    throws ClassNotFoundException {
        // Parent lookup runs first, so an unknown class raises ClassNotFoundException before the
        // name check.
        Class cl = super.loadClass(name, resolve);
        // A name passes when it has the prefix or is in the set; any other name is refused even if
        // the class exists.
        if(cl != null && !name.startsWith(strings[1]) && !ALLOWED_CLASS_NAMES.contains(name))
            throw new ClassDeniedException(strings[0], new Object[] {
                name
            });
        return cl;
    }

    /**
     * Wraps Class.forName so the checked exception becomes an Error during static initialization.
     */
    static Class classForName(String x0)
    {
        try
        {
            return Class.forName(x0);
        }
        catch(ClassNotFoundException x1)
        {
            throw new NoClassDefFoundError(x1.getMessage());
        }
    }

    /**
     * A single char is XORed with 'l', and longer strings are returned as their plain chars.
     */
    private static char[] decode(String encoded)
    {
        char a[] = encoded.toCharArray();
        if(a.length == 1) a[0] ^= 'l';
        return a;
    }

    /**
     * Each char is XORed with one of five keys chosen by position mod 5, and the result is
     * interned.
     */
    private static String decode(char a[])
    {
        for(int l = a.length, i = 0; i < l; i++)
            a[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 'l' : '5' : '\023' : 'm' : 'f';

        return new String(a).intern();
    }

}
