package com.selsavia.arch.datatypes;

/**
 * This is a limited interface to the workflow engine class
 * which is passed to actions that want to create other actions to
 * perform.
 */
public interface IWflQueueMgr {

    /**
     * Add an action to be processed.
     * @param action action to enqueue
     */
    public void addAction(IAction action);

}
