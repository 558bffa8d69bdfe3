/*
 * Builds one XMLBeans SchemaTypeSystem when this class initializes, by reflectively creating the
 * library's implementation and passing this holder's Class to its constructor. Class objects
 * needed for the lookup are found by name and cached in static fields.
 */
package schemaorg_apache_xmlbeans.system.s4241E5BD64F49907A1B25ACB086335A2;

import java.lang.reflect.Constructor;

import org.apache.xmlbeans.SchemaTypeSystem;

public class TypeSystemHolder {
	
    private TypeSystemHolder() {
    }
    
    /**
     * Set once during class initialization, so an exception from loadTypeSystem surfaces as an
     * ExceptionInInitializerError on first use of the class.
     */
    public static final SchemaTypeSystem typeSystem = loadTypeSystem();

    private static final SchemaTypeSystem loadTypeSystem() {
        try {
            // the implementation is looked up reflectively through this class's loader
            ClassLoader cl = typeSystemHolderClass().getClassLoader();
            // Uses this holder's loader and initializes the class, so the implementation resolves
            // alongside this type.
            Class clz = Class.forName("org.apache.xmlbeans.impl.schema.SchemaTypeSystemImpl", true, cl);
            
            Constructor con = clz.getConstructor(classClass());
            
            // The constructor receives this holder Class itself.
            SchemaTypeSystem res = (SchemaTypeSystem) con.newInstance(typeSystemHolderClass());
            
            return res;
        }
        catch (ClassNotFoundException e0) {
            // A missing implementation class gets its own message; all other reflective failures
            // fall to the next handler.
            throw new RuntimeException("Cannot load org.apache.xmlbeans.impl.SchemaTypeSystemImpl: make sure xbean.jar is on the classpath.",
                    e0);
        } catch (Exception e) {
            throw new RuntimeException("Could not instantiate SchemaTypeSystemImpl" +
                    " (" + e.toString() + "): is the version of xbean.jar correct?",
                    e);
        }
    }

    static Class typeSystemHolderClassCache;

    /**
     * Resolves the class by name on the first call and returns the cached Class afterward.
     */
    static Class typeSystemHolderClass()  { return typeSystemHolderClassCache == null ? (typeSystemHolderClassCache = loadClassLiteral("schemaorg_apache_xmlbeans.system.s4241E5BD64F49907A1B25ACB086335A2.TypeSystemHolder")) : typeSystemHolderClassCache; }

    static Class classClassCache;

    static Class classClass()  { return classClassCache == null ? (classClassCache = loadClassLiteral("java.lang.Class")) : classClassCache; }

    static Class loadClassLiteral(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Rethrows the checked exception as an Error, keeping it as the cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
