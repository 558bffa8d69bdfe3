package com.selsavia.arch.exception.recoverable;

import com.selsavia.arch.exception.RecoverableException;

/** 
 * Persistence Layer에서 DB의 오류로 발생하는 exception.
 * <p>
 * Title: PersistenceException
 * </p>
 *  
 *  
 */
public class PersistenceException extends RecoverableException {
    /**
     * Constructs an instance from the supplied <code>messageKey</code>.
     * 
     * @param messageKey
     *            message id of exception or message information
     */
    public PersistenceException(String messageKey) {
        super(messageKey);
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
     *            array store parameters of resource bundle eg. ''msg_comment'', ''textcontents'' / "{0}"
     */
    public PersistenceException(String messageKey, Object[] params) {
        super(messageKey, params);
    }
    
    public PersistenceException(String messgaeKey, Throwable t) {
        super(messgaeKey, t);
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
     * 
     * @param params
     *            array store parameters of resource bundle eg. ''msg_comment'', ''textcontents'' / "{0}"
     */
    public PersistenceException(String messageKey, Throwable t, Object[] params) {
        super(messageKey, t, params);
    }
}
