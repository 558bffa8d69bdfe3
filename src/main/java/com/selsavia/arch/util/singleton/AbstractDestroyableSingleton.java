package com.selsavia.arch.util.singleton;

/**
 * This abstract class is the base class of classes which make the
 * singleton controlled by DestroyableSingletonManager, and thus, can be
 * destroyed at shutdown time. Derived class will register itself with the
 * management of singletons via constructor. If at shut-down time the singleton
 * is not there any more, it says it should unregister itself by calling
 * unsubscribe().
 *
 */

public abstract class AbstractDestroyableSingleton {
    /**
     * Number of failures counted while destroying the singletons.
     */
    public static int failureCount = 0;

    public static boolean _0_2;

    /**
     * The event destroy method will be invoked at system destroy.
     * Here we should terminate/close all resources we can.
     */
    public abstract void destroySingleton();

    /**
     * Constructor will simply register the created singleton
     * at DestroyableSingleton manager
     */
    public AbstractDestroyableSingleton() {
        DestroyableSingletonManager.subscribeSingleton(this);
    }

    /**
     * Any singleton should unsubscribe if the singleton is not there under
     * the management of DestroyableSingletonManager any more
     */
    public void unsubscribe() {
        DestroyableSingletonManager.unsubscribeSingleton(this);
    }

}
