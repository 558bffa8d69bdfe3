package com.selsavia.arch.exception.recoverable;

import com.selsavia.arch.exception.RecoverableException;

/** 
 * This exception class is related to UI.
 * <p>
 * Title: UiException
 * </p> 
 *  
 */

public class UiException extends RecoverableException {

    /**
     * Constructs an instance from the supplied <code>messageKey</code>.
     * 
     * @param messageKey
     *            message id of exception or message information
     */
    public UiException(String messageKey) {
        super(messageKey);
    }

    /**
     * Constructs an instance from the supplied <code>messageKey</code> and
     * cause, which is wrapped by this exception.
     * 
     * @param messgaeKey
     *            message id of exception or message information
     * @param t
     *            the throwable to wrap.
     */
    public UiException(String messgaeKey, Throwable t) {
        super(messgaeKey, t);
    }

    /**
     * Constructs an instance from the supplied <code>messageKey</code> and
     * message parameters.
     * 
     * @param messageKey
     *            message id of exception or message information
     * @param params
     *            array store parameters of resource bundle eg. ''1'' / "{0}"
     */
    public UiException(String messageKey, Object[] params) {
    	super(messageKey, params);
    }

    /**
     * Constructs an instance from the supplied <code>messageKey</code> and
     * cause, which is wrapped by this exception.
     * 
     * @param messgaeKey
     *            message id of exception or message information
     * @param t
     *            the throwable to wrap.
     * 
     * @param params
     *            array store parameters of resource bundle eg. ''1'' / "{0}"
     */
    public UiException(String messgaeKey, Throwable t, Object[] params) {
    	super(messgaeKey, t, params);
    }
}
