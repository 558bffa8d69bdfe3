package com.selsavia.arch.exception.recoverable;

import com.selsavia.arch.exception.RecoverableException;

/** 
 * This exception class is related to WFL.
 * <p>
 * Title: WflException
 * </p> 
 *  
 *  
 */
public class WflException extends RecoverableException {
    /**
     * Constructs an instance from the supplied <code>messageKey</code> and
     * cause, which is wrapped by this exception.
     * 
     * @param messgaeKey
     *            message id of exception or message information
     * @param t
     *            the throwable to wrap.
     */
    public WflException(String messgaeKey, Throwable t) {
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
    public WflException(String messageKey, Object[] params) {
        super(messageKey, params);
    }

    public WflException(String messageKey) {
        super(messageKey);
    }

    public WflException(String messageKey, Object params) {
        super(messageKey, params);
    }

    /**
     * Constructs an instance from the supplied <code>messageKey</code> and
     * cause, which is wrapped by this exception.
     * 
     * @param messageKey
     *            message id of exception or message information
     * @param t
     *            throwable
     * @param params
     *            array store parameters of resource bundle eg. ''1'' / "{0}"
     */
    public WflException(String messageKey, Throwable t, Object[] params) {
        super(messageKey, t, params);
    }
}
