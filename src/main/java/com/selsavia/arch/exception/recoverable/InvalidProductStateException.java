package com.selsavia.arch.exception.recoverable;

import com.selsavia.arch.exception.RecoverableException;

/** 
 * This exception class is related to Product State .
 * <p>
 * Title: InvalidProductStateException
 * </p> 
 *  
 *  
 */
public class InvalidProductStateException extends RecoverableException {
    /**
     * Constructs an instance from the supplied message id.
     * 
     * @param msgId
     *            message id of exception or message information
     */
    public InvalidProductStateException(String msgId) {
        super(msgId);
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
    public InvalidProductStateException(String messgaeKey, Throwable t) {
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
    public InvalidProductStateException(String messageKey, Object[] params) {
        super(messageKey, params);
    }

    /**
     * Constructs an instance from the supplied <code>messageKey</code> and
     * message parameter.
     * 
     * @param messageKey
     *            message id of exception or message information
     * @param params
     *            parameter of message
     */
    public InvalidProductStateException(String messageKey, Object params) {
        super(messageKey, params);
    }

    /**
     * Constructs an instance from the supplied <code>messageKey</code> and
     * cause, which is wrapped by this exception.
     * 
     * @param messageKey
     *            message id of exception or message information
     * @param params
     *            array store parameters of resource bundle eg. ''1'' / "{0}"
     * @param t
     *            throwable
     */
    public InvalidProductStateException(String messageKey, Throwable t, Object[] params) {
        super(messageKey, t, params);
    }
}
