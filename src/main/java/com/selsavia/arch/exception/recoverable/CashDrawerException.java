package com.selsavia.arch.exception.recoverable;

import com.selsavia.arch.exception.RecoverableException;

/**
 * This exception class is related to Cash drawer.
 * 
 * <p>
 * Title: CashDrawerException
 * </p>
 * 
 *  
 */
public class CashDrawerException extends RecoverableException {
    
    /**
     * Constructs an instance from the supplied <code>messageKey</code>.
     * 
     * @param messageKey
     *            message id of exception or message information
     */
    public CashDrawerException(String messageKey) {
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
    public CashDrawerException(String messgaeKey, Throwable t) {
        super(messgaeKey, t);
    }
}
