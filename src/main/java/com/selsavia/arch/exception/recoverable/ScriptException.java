package com.selsavia.arch.exception.recoverable;

import com.selsavia.arch.exception.RecoverableException;

/** 
 * This exception class is related to Script.
 * <p>
 * Title: ScriptException
 * </p> 
 *  
 *  
 */
public class ScriptException extends RecoverableException {
    /**
     * Constructs an instance from the supplied <code>messageKey</code> and
     * cause, which is wrapped by this exception.
     * 
     * @param messgaeKey
     *            message id of exception or message information
     * @param t
     *            the throwable to wrap.
     */
    public ScriptException(String messgaeKey, Throwable t) {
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
    public ScriptException(String messageKey, Object[] params) {
        super(messageKey, params);
    }

    public ScriptException(String messageKey, Object params) {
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
    public ScriptException(String messageKey, Throwable t, Object[] params) {
        super(messageKey, t, params);
    }
    /**
     * Constructs an instance from the supplied message id.
     * 
     * @param msgId
     *            message id of exception or message information
     */
    public ScriptException(String msgId) {
        super(msgId);
    }

    /*
     * Returns a <code>String</code> representation of this object.
     * 
     * @return a <code>String</code> representing this object.
     */
    public String toString() {
        return getMessage();
    }

}
