/*
 * Process-wide singleton that runs named initializer methods on the implementor objects held in
 * its Repository. initializeAdapters checks every public method of every implementor, drops the
 * first three characters of each method name, and invokes with no arguments each method whose
 * remainder is in the given set. A failing initializer is logged as fatal and turned into a
 * ModuleManagerRepositoryException, which ends the scan. Because Repository keeps its implementor
 * set in a static field, the scan sees implementors added through any Repository, and
 * finalizeAdapters clears that shared set along with this repository's adapters.
 */
package com.selsavia.arch.config.modulemanager;

public class ModuleManager {

    private static java.lang.String[] strings = new java.lang.String[]{decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))};

    /**
     * Instance field, yet it runs while the static INSTANCE below is built, which is why strings
     * must be declared and filled above INSTANCE: it reads strings[11] to resolve the logger's
     * class.
     */
    private org.apache.commons.logging.Log log = org.apache.commons.logging.LogFactory.getLog(class$config$modulemanager$ModuleManager == null ? (class$config$modulemanager$ModuleManager = class$(strings[11])) : class$config$modulemanager$ModuleManager);

    /**
     * Built eagerly during class initialization, so getInstance always returns this same object.
     */
    private static final com.selsavia.arch.config.modulemanager.ModuleManager INSTANCE = new com.selsavia.arch.config.modulemanager.ModuleManager();

    private com.selsavia.arch.config.modulemanager.Repository repository = new com.selsavia.arch.config.modulemanager.Repository();

    private com.selsavia.arch.jpos.wrappers.DriverCollection drivers;

    static Class class$config$modulemanager$ModuleManager;

    /**
     * Private so the only instance is INSTANCE; the DriverCollection gets this manager's
     * repository.
     */
    private ModuleManager() {
        drivers = new com.selsavia.arch.jpos.wrappers.DriverCollection(repository);
    }

    public com.selsavia.arch.jpos.wrappers.DriverCollection getDrivers() {
        return drivers;
    }

    public static ModuleManager getInstance() {
        return INSTANCE;
    }

    public void finalizeAdapters() {
        repository.reset();
    }

    /**
     * names holds method names minus their first three characters: a method initFoo gives Foo and
     * runs if names contains Foo. Names of three characters or fewer are skipped, and public
     * methods inherited from Object are checked as well.
     */
    public void initializeAdapters(java.util.Set names) {
        java.lang.Object key = null;
        java.lang.reflect.Method method = null;
        java.lang.String name = null;
        // The banner printed on stdout is strings[6], strings[9], strings[6]; the closing line
        // strings[10] prints only if no initializer fails.
        System.out.println(strings[6]);
        System.out.println(strings[9]);
        System.out.println(strings[6]);
        java.util.Iterator iKeys = repository.getImplementors().iterator();
        while (iKeys.hasNext()) {
            key = iKeys.next();
            java.lang.reflect.Method methods[] = key.getClass().getMethods();
            for (int i = 0; i < methods.length; i++) {
                method = methods[i];
                if (method.getName().length() > 3) {
                    name = method.getName().substring(3);
                    if (names.contains(name)) {
                        log.info(strings[8] + method.getName() + strings[7]);
                        // A failure inside throws out of this loop, so the implementors not yet
                        // visited are left uninitialized.
                        invokeInitializer(key, method);
                    }
                }
                if (AbstractAdaptorManager._0_2 != 0) {
                    break;
                }
            }
            if (AbstractAdaptorManager._0_2 != 0) {
                break;
            }
        }
        System.out.println(strings[10]);
    }

    private void invokeInitializer(java.lang.Object adaptor, java.lang.reflect.Method driverInitMethod) {
        try {
            // A null argument array means the method is called with no arguments; a matched method
            // that needs parameters fails and goes through the general branch.
            driverInitMethod.invoke(adaptor, null);
        } catch (com.selsavia.arch.exception.UnrecoverableException e) {
            logError(strings[2] + adaptor.getClass().getName() + strings[4], strings[5], e);
        } catch (java.lang.Exception e) {
            logError(strings[0] + driverInitMethod.getName() + strings[3] + adaptor.getClass().getName() + strings[4], strings[1], e);
        }
    }

    /**
     * Always throws after logging, so invokeInitializer never returns normally after a failure.
     */
    private void logError(java.lang.String errorMessage, java.lang.String errorTitle, java.lang.Throwable original) {
        log.fatal(errorMessage, original);
        throw new com.selsavia.arch.exception.unrecoverable.ModuleManagerRepositoryException(errorTitle, original.getMessage());
    }

    static Class class$(java.lang.String className) {
        try {
            return java.lang.Class.forName(className);
        } catch (java.lang.ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }

    // Undoes the XOR masking applied to the embedded string literals.
    private static char[] prepare(java.lang.String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x36;
        }
        return chars;
    }

    private static java.lang.String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 54;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new java.lang.String(chars).intern();
    }

}
