package com.selsavia.arch.exception.recoverable;

import com.selsavia.arch.exception.RecoverableException;

/** 
 * This exception class is related to native drivers.
 * 
 *  
 */
public class NativeDriverException extends RecoverableException {

    /**
     * Constructs an instance from the supplied <code>messageKey</code>.
     * 
     * @param messageKey
     *            message id of exception or message information
     */
    public NativeDriverException(String messageKey) {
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
    public NativeDriverException(String messgaeKey, Throwable t) {
        super(messgaeKey, t);
    }

    /**
     * <p>
     * Constructs an instance from the supplied <code>messageKey</code> and
     * message parameters.
     * </p>
     * 
     * @param messageKey
     *            the message Key , use to get message from resource bundle eg.
     *            <code> "log.debug" </code>
     * @param params
     *            array store parameters of resource bundle eg. ''1'' / "{0}"
     */
    public NativeDriverException(String messageKey, Object[] params) {
        super(messageKey, params);
    }

    /**
     * <p>
     * Constructs an instance from the supplied <code>messageKey</code> and
     * message parameter.
     * </p>
     * 
     * @param messageKey
     *            the message Key , use to get message from resource bundle eg.
     *            <code> "log.debug" </code>
     * @param params
     *            parameter of resource bundle eg. ''1'' / "{0}"
     */
    public NativeDriverException(String messageKey, Object params) {
        super(messageKey, params);
    }

    /**
     * <p>
     * Constructs an instance from the supplied <code>messageKey</code> and
     * cause, which is wrapped by this exception.
     * </p>
     * 
     * @param messageKey
     *            the message Key , use to get message from resource bundle eg.
     *            <code> "log.debug" </code>
     * @param t
     *            the throwable to wrap.
     * @param params
     *            array store parameters of resource bundle eg. ''1'' / "{0}"
     */
    public NativeDriverException(String messageKey, Throwable t, Object[] params) {
        super(messageKey, t, params);
    }
}
