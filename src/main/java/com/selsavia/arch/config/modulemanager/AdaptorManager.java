/*
 * Builds adaptor wrappers by reflection on a DriverCollection and brings them up. loadWrapper
 * looks up a public method on the drivers object, named by a fixed prefix plus the configured name
 * and taking one String, and calls it with the adaptor's name. registerAdapter then either starts
 * a DSLDriver with the whole configuration or calls onInitialize with the main-section parameters.
 * Each manager owns one Repository, shared with its DriverCollection and reset by
 * finalizeAdaptors, and reflection failures are logged as fatal and rethrown as
 * ModuleManagerRepositoryException.
 */
package com.selsavia.arch.config.modulemanager;

public class AdaptorManager extends AbstractAdaptorManager {

    private static java.lang.String[] strings = new java.lang.String[]{decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare(""))};

    /**
     * Created per manager and handed to the DriverCollection in the constructor, so drivers built
     * there and the reset in finalizeAdaptors work on the same store.
     */
    private final com.selsavia.arch.config.modulemanager.Repository repository = new com.selsavia.arch.config.modulemanager.Repository();

    private final com.selsavia.arch.jpos.wrappers.DriverCollection drivers;

    /**
     * Cached String.class, resolved by name on the first loadWrapper call and used as the single
     * parameter type in the method lookup.
     */
    static java.lang.Class class$java$lang$String;

    public AdaptorManager() {
        this.drivers = new com.selsavia.arch.jpos.wrappers.DriverCollection(repository);
    }

    public com.selsavia.arch.jpos.wrappers.DriverCollection getDrivers() {
        return drivers;
    }

    /**
     * Calls the reflected loader on the adaptor with the name and casts the result; a
     * ClassCastException from that cast is inside the try and lands in the general branch. Both
     * branches log fatal and throw, so a call that fails never returns null.
     */
    private com.selsavia.arch.datatypes.IDriverEventAdapter invokeLoader(java.lang.Object adaptor, java.lang.reflect.Method driverLoadingMethod, java.lang.String name) {
        try {
            return (com.selsavia.arch.datatypes.IDriverEventAdapter) driverLoadingMethod.invoke(adaptor, name);
        } catch (com.selsavia.arch.exception.UnrecoverableException e) {
            throw logError(strings[4] + adaptor.getClass().getName() + strings[7], strings[2], e);
        } catch (java.lang.Exception e) {
            throw logError(strings[5] + driverLoadingMethod.getName() + strings[6] + adaptor.getClass().getName() + strings[7], strings[3], e);
        }
    }

    /**
     * Returns the exception rather than throwing it, so callers write throw logError(...) and the
     * compiler sees that the branch ends; the full text goes to the log, while the exception
     * carries only the short title and the cause's message.
     */
    private com.selsavia.arch.exception.unrecoverable.ModuleManagerRepositoryException logError(java.lang.String errorMessage, java.lang.String exceptionMessage, java.lang.Throwable original) {
        LOG.fatal(errorMessage, original);
        return new com.selsavia.arch.exception.unrecoverable.ModuleManagerRepositoryException(exceptionMessage, original.getMessage());
    }

    protected void registerAdapter(com.selsavia.arch.datatypes.IDriverEventAdapter adaptor, com.selsavia.arch.config.wrappers.services.Adaptor config) throws com.selsavia.arch.exception.RecoverableException {
        // The main-section value under strings[0] is compared with strings[1]; only when it
        // matches and the adaptor is a DSLDriver is it started with the whole config instead of
        // being initialized.
        if (config.getMainSection().getParameter(strings[0]).equals(strings[1])) {
            if (adaptor instanceof com.selsavia.arch.jpos.wrappers.DSLInterface.DSLDriver) {
                ((com.selsavia.arch.jpos.wrappers.DSLInterface.DSLDriver) adaptor).start(config);
                if (_0_2 != 0) {
                    adaptor.onInitialize(config.getMainSection().getParameter());
                }
                // Returning here keeps a started DSLDriver from also going through the
                // onInitialize call below.
                return;
            }
        }
        // Every other case, including a DSLDriver whose parameter doesn't match, is initialized
        // with the main-section parameters.
        adaptor.onInitialize(config.getMainSection().getParameter());
    }

    protected com.selsavia.arch.datatypes.IDriverEventAdapter loadWrapper(java.lang.String methodName, com.selsavia.arch.config.wrappers.services.Adaptor config) {
        int flag = _0_2;
        java.lang.reflect.Method method = null;
        // Parameter types of just String.class mean only a one-String overload can match;
        // getMethod finds public methods only, inherited ones included.
        java.lang.Class[] parameters = new java.lang.Class[]{class$java$lang$String == null ? (class$java$lang$String = class$(strings[10])) : class$java$lang$String};
        try {
            // The looked-up name is strings[11] with methodName appended, so a configured value X
            // resolves to that prefix followed by X, taking one String.
            method = drivers.getClass().getMethod(strings[11] + methodName, parameters);
            if (method != null) {
                // The argument passed is the adaptor's configured name, not methodName, so one
                // loader method can serve several adaptors.
                return invokeLoader(getDrivers(), method, config.getName());
            }
        } catch (java.lang.SecurityException e) {
            // A SecurityException is rethrown without logging, while a missing method below is
            // first logged with both the method name and the adaptor name.
            throw new com.selsavia.arch.exception.unrecoverable.ModuleManagerRepositoryException(strings[9], methodName);
        } catch (java.lang.NoSuchMethodException e) {
            java.lang.String errorMessage = strings[8] + methodName + strings[12] + config.getName() + "";
            LOG.fatal(errorMessage, e);
            throw new com.selsavia.arch.exception.unrecoverable.ModuleManagerRepositoryException(strings[9], methodName);
        }
        if (flag != 0) {
            com.selsavia.arch.exception.RecoverableException.counter++;
        }
        return null;
    }

    /**
     * Delegates to Repository.reset, which finalizes every stored adapter and empties the store,
     * and may throw once it has done so.
     */
    public void finalizeAdaptors() {
        repository.reset();
    }

    /**
     * No extra work is done after loading in this subclass.
     */
    protected void adaptorsLoaded() {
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
            chars[0] ^= 0x77;
        }
        return chars;
    }

    private static java.lang.String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 119;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new java.lang.String(chars).intern();
    }

}
