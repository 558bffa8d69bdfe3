/*
 * Runs the shared load cycle for configured adaptors. loadAdaptors walks every Adaptor in the
 * supplied Adaptors map and, for each one marked to start on load, asks the subclass to build a
 * wrapper through loadWrapper and then passes any non-null wrapper to registerAdapter. A failure
 * for one adaptor is logged as fatal and recorded with the Loader singleton, and the loop normally
 * goes on to the next adaptor. adaptorsLoaded runs once at the end whatever happened, and
 * finalizeAdaptors is left to subclasses for teardown.
 */
package com.selsavia.arch.config.modulemanager;

import com.selsavia.arch.config.wrappers.services.Adaptor;
import com.selsavia.arch.config.wrappers.services.Adaptors;
import com.selsavia.arch.exception.RecoverableException;

import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractAdaptorManager {

    /**
     * Built once when the class loads: entry 2 is the main-section parameter key whose value is
     * handed to loadWrapper, entry 0 prefixes the fatal log message, and entry 1 is the key passed
     * to addLoaderError.
     */
    private static String[] strings = new String[]{decode(prepare("")), decode(prepare("")), decode(prepare(""))};

    /**
     * Static int that all four classes in this package read in branches and loop exits;
     * Repository.reset is the only shown code that writes it.
     */
    public static int _0_2 = 0;

    static Class class$config$modulemanager$AbstractAdaptorManager = null;

    /**
     * The Class used to name the logger is resolved by name the first time and cached in the field
     * above; class$ turns a ClassNotFoundException into NoClassDefFoundError, so a bad name makes
     * class initialization fail.
     */
    protected static final Log LOG = LogFactory.getLog(class$config$modulemanager$AbstractAdaptorManager == null ? (class$config$modulemanager$AbstractAdaptorManager = class$(decode(prepare("")))) : class$config$modulemanager$AbstractAdaptorManager);

    /**
     * Receives only wrappers that loadWrapper returned as non-null; a RecoverableException thrown
     * here is caught by loadAdaptors and logged like any other failure for that adaptor.
     */
    protected abstract void registerAdapter(com.selsavia.arch.datatypes.IDriverEventAdapter wrapperAdaptor, Adaptor service) throws RecoverableException;

    protected abstract void adaptorsLoaded();

    public final void loadAdaptors(final Adaptors services) {
        if (services != null && services.getAdaptor() != null) {
            Iterator it = services.getAdaptor().values().iterator();
            while (it.hasNext()) {
                Adaptor service = (Adaptor) it.next();
                if (service.getStartonload()) {
                    try {
                        // The value of the main-section parameter chosen by strings[2] is passed
                        // as the name argument; in AdaptorManager that value becomes the suffix of
                        // a reflective method name.
                        com.selsavia.arch.datatypes.IDriverEventAdapter wrapperAdaptor = loadWrapper(service.getMainSection().getParameter(strings[2]), service);
                        if (wrapperAdaptor != null) {
                            registerAdapter(wrapperAdaptor, service);
                        }
                    } catch (java.lang.Exception e) {
                        // The message is strings[0] followed by the adaptor's name; the same text
                        // goes to the fatal log and to the loader's error list.
                        java.lang.String errorMessage = strings[0] + service.getName() + "";
                        LOG.fatal(errorMessage, e);
                        com.selsavia.arch.loader.Loader.getInstance().addLoaderError(strings[1], errorMessage);
                        if (_0_2 != 0) {
                            break;
                        }
                    }
                }
            }
        }
        // Reached even when services is null, its map is null or every adaptor failed, so
        // subclasses always get this callback after a load attempt.
        adaptorsLoaded();
    }

    protected abstract com.selsavia.arch.datatypes.IDriverEventAdapter loadWrapper(java.lang.String name, Adaptor service);

    public abstract void finalizeAdaptors();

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
            chars[0] ^= 0x25;
        }
        return chars;
    }

    /**
     * XORs each char with a key picked by its index mod 5 (index 0, 5, 10… share one key), then
     * interns the result so equal strings share one instance.
     */
    private static java.lang.String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 37;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new java.lang.String(chars).intern();
    }

}
