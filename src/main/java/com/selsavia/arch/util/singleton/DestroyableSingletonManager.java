package com.selsavia.arch.util.singleton;

import java.util.Iterator;
import java.util.LinkedList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Static utility class to manage the destructors for singletons of the
 * application.
 *
 */

public final class DestroyableSingletonManager {

    /** Definition of own logger */
    private static final Log LOG;
    public static boolean countFailures = false;
    private static LinkedList subscribedSingletons = new LinkedList();

    static Class managerClass;

    private static String[] messages = {decode(toChars("")), decode(toChars(""))};

    static {
        LOG = LogFactory.getLog(
                managerClass == null ? (managerClass = loadClass(decode(toChars(""))))
                        : managerClass);
    }

    /**
     * Method which is called at singleton destroy time, normally
     * at system shutdown.
     */
    public static synchronized void destroyAllSingletons() {
        final boolean firstCheck = countFailures;
        Iterator it = subscribedSingletons.iterator();
        subscribedSingletons = new LinkedList();
        while (it.hasNext()) {
            final AbstractDestroyableSingleton next = (AbstractDestroyableSingleton) it.next();
            try {
                next.destroySingleton();
            } catch (Throwable ex) {
                LOG.error(messages[0] + next.getClass().getName()
                        + messages[1], ex);
                if (firstCheck) {
                    AbstractDestroyableSingleton.failureCount++;
                    break; // following portion of the singleton
                    // derivation chain will not be destroyed
                }
            }
        }
    }

    /**
     * This method is called by every singleton when it is created,
     * so that it can be destroyed at system shutdown.
     *
     * @param singleton Singleton to be destroyed at system shutdown.
     */
    public static synchronized void subscribeSingleton(
            final AbstractDestroyableSingleton singleton) {
        subscribedSingletons.add(singleton);
    }

    /**
     * This method is called by a singleton which should not be
     * under this management any more
     */
    public static synchronized void unsubscribeSingleton(
            final AbstractDestroyableSingleton singleton) {
        subscribedSingletons.remove(singleton);
    }

    static Class loadClass(String clsName) {
        try {
            return Class.forName(clsName);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

    private static char[] toChars(String obj) {
        char[] ch = obj.toCharArray();
        if (ch.length == 1) ch[0] ^= 125;
        return ch;
    }

    private static String decode(char[] a) {
        char[] b;
        for (int i = 0, j = (b = a).length; j > i; i++) {
            switch (i % 5) {
                case 0:
                    b[i] ^= 44;
                    break;
                case 1:
                    b[i] ^= 60;
                    break;
                case 2:
                    b[i] ^= 77;
                    break;
                case 3:
                    b[i] ^= 65;
                    break;
                default:
                    b[i] ^= 125;
                    break;
            }
        }

        return new String(a).intern();
    }
}
