package com.selsavia.arch.datatypes;

/**
 * Receives callbacks when workflow actions complete or fail.
 */
public interface IWflObserver {

    /**
     * Called on all observers after successful completion of the specified action
     * @param action the action that has completed
     */
    public void actionCompleted(IAction action);

    /**
     * Called on all observers after an uncorrected failure occurs when 
     * processing the specified action
     * @param action the action that has failed
     * @param t throwable that was caught
     */
    public void actionFailed(IAction action, Throwable t);

}
