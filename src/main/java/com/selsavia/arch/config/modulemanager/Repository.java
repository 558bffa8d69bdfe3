/*
 * Keyed store of event adapters plus a set of implementor objects. getInstance creates an adapter
 * from a class name through ObjectFactory on the first request for a key, checks that it is an
 * IEventAdapter, and returns that stored object on later calls, while getValue, getKeys and
 * getValues only read the map. reset calls onFinalize on each stored adapter, gathers failures,
 * empties both collections and only then throws one exception listing them. The adapter map
 * belongs to each instance, but the implementor set is static, so all Repository objects share it
 * and any reset clears it for all of them.
 */
package com.selsavia.arch.config.modulemanager;

public class Repository {

    private static java.lang.String[] strings = new java.lang.String[]{decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))};

    /**
     * The logger's class is resolved from strings[10] the first time any instance is built and
     * cached in the static field below.
     */
    private org.apache.commons.logging.Log log = org.apache.commons.logging.LogFactory.getLog(class$config$modulemanager$Repository == null ? (class$config$modulemanager$Repository = class$(strings[10])) : class$config$modulemanager$Repository);

    /**
     * Keyed by adapter name with no ordering; most methods access it while holding this object's
     * monitor.
     */
    private java.util.Map adapters = new java.util.HashMap();

    /**
     * Static, so it is shared by every Repository rather than owned by one.
     */
    private static java.util.Set implementorsCollection = new java.util.HashSet();

    static Class class$config$modulemanager$Repository = null;

    static Class class$datatypes$IEventAdapter = null;

    /**
     * Each onFinalize failure is logged and appended as key + strings[4] + message; the buffer is
     * created at the first failure and strings[5] goes before each later entry, so failures on
     * keys a and b give the a entry, strings[5], then the b entry.
     */
    public synchronized void reset() {
        int flag = AbstractAdaptorManager._0_2;
        log.debug(strings[0]);
        StringBuffer exceptions = null;
        java.util.Iterator iKeys = adapters.keySet().iterator();
        while (iKeys.hasNext()) {
            java.lang.String key = (java.lang.String) iKeys.next();
            com.selsavia.arch.datatypes.IEventAdapter adaptor = (com.selsavia.arch.datatypes.IEventAdapter) adapters.get(key);
            try {
                log.debug(strings[3] + key + strings[2]);
                // Throwable is caught so that an Error from one adapter doesn't stop the others
                // from being finalized.
                adaptor.onFinalize();
            } catch (java.lang.Throwable t) {
                java.lang.String errorMessage = strings[7] + key + strings[6];
                log.fatal(errorMessage, t);
                if (exceptions == null) {
                    exceptions = new StringBuffer();
                    if (flag != 0) {
                        exceptions.append(strings[5]);
                    }
                } else {
                    exceptions.append(strings[5]);
                }
                exceptions.append(key + strings[4] + t.getMessage());
            } finally {
                key = null;
                adaptor = null;
            }
        }
        // Both collections are cleared before the collected failures are thrown, so a failed reset
        // still leaves the repository empty.
        adapters.clear();
        implementorsCollection.clear();
        if (exceptions != null) {
            throw new com.selsavia.arch.exception.unrecoverable.ModuleManagerRepositoryException(strings[1], new java.lang.Object[]{exceptions});
        }
        if (com.selsavia.arch.exception.RecoverableException.counter != 0) {
            flag++;
            AbstractAdaptorManager._0_2 = flag;
        }
    }

    /**
     * Check and create run under one lock, so two callers with the same key get the same object;
     * for a key already present, className is ignored and the existing object comes back.
     */
    public java.lang.Object getInstance(java.lang.String key, java.lang.String className) {
        synchronized (this) {
            createIfAbsent(key, className);
            return adapters.get(key);
        }
    }

    public java.lang.Object getValue(java.lang.String key) {
        synchronized (this) {
            return adapters.get(key);
        }
    }

    /**
     * Matches the full class name exactly, whereas getValues matches a suffix.
     */
    public java.util.List getKeys(java.lang.String className) {
        java.util.Iterator iKeys = adapters.keySet().iterator();
        java.util.List names = new java.util.ArrayList();
        while (iKeys.hasNext()) {
            java.lang.String key = (java.lang.String) iKeys.next();
            if (adapters.get(key).getClass().getName().equals(className)) {
                names.add(key);
                if (AbstractAdaptorManager._0_2 != 0) {
                    break;
                }
            }
        }
        return names;
    }

    /**
     * Suffix match: className Foo selects values of class a.b.Foo and also a.b.MyFoo; the list is
     * built while the lock is held.
     */
    public java.util.List getValues(java.lang.String className) {
        java.util.List adaptorList = new java.util.ArrayList();
        synchronized (this) {
            java.util.Iterator iValues = adapters.values().iterator();
            while (iValues.hasNext()) {
                Object value = iValues.next();
                if (value.getClass().getName().endsWith(className)) {
                    adaptorList.add(value);
                    if (AbstractAdaptorManager._0_2 != 0) {
                        break;
                    }
                }
            }
            return adaptorList;
        }
    }

    /**
     * If ObjectFactory fails or the object isn't an IEventAdapter, the exception propagates and
     * nothing is stored under key.
     */
    private void createIfAbsent(java.lang.String key, java.lang.String className) {
        if (!adapters.containsKey(key)) {
            adapters.put(key, toAdapter(com.selsavia.arch.util.factory.ObjectFactory.createInstance(className)));
        }
    }

    /**
     * Hands back the internal map itself, so changes made through it show up in the repository.
     */
    public java.util.Map getRepository() {
        return adapters;
    }

    private com.selsavia.arch.datatypes.IEventAdapter toAdapter(java.lang.Object adapter) {
        return asAdapter(adapter);
    }

    private com.selsavia.arch.datatypes.IEventAdapter asAdapter(java.lang.Object adapter) {
        // The IEventAdapter Class is resolved by name from strings[9] on first use and cached; an
        // object of any other type raises ObjectFactoryException naming both its class and the
        // interface.
        if ((class$datatypes$IEventAdapter == null ? (class$datatypes$IEventAdapter = class$(strings[9])) : class$datatypes$IEventAdapter).isAssignableFrom(adapter.getClass())) {
            return (com.selsavia.arch.datatypes.IEventAdapter) adapter;
        } else {
            throw new com.selsavia.arch.exception.unrecoverable.ObjectFactoryException(strings[8], new java.lang.Object[]{adapter.getClass().getName(), (class$datatypes$IEventAdapter == null ? (class$datatypes$IEventAdapter = class$(strings[9])) : class$datatypes$IEventAdapter).getName()});
        }
    }

    /**
     * Returns the shared static set itself, which ModuleManager iterates directly.
     */
    public java.util.Set getImplementors() {
        return implementorsCollection;
    }

    /**
     * A HashSet ignores an implementor that is already present by equals.
     */
    public synchronized void addImplementor(java.lang.Object implementor) {
        implementorsCollection.add(implementor);
    }

    static Class class$(java.lang.String value) {
        try {
            return java.lang.Class.forName(value);
        } catch (java.lang.ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }

    // Undoes the XOR masking applied to the embedded string literals.
    private static char[] prepare(java.lang.String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xc;
        }
        return chars;
    }

    /**
     * Same scheme as the other classes: each char is XORed with one of five keys chosen by index
     * mod 5, and the result is interned.
     */
    private static java.lang.String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 12;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new java.lang.String(chars).intern();
    }

}
