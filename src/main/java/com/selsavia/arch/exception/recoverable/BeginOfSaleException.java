package com.selsavia.arch.exception.recoverable;

import com.selsavia.arch.exception.RecoverableException;

/**
 * This exception class is an exception which occurs when the system fails to
 * ready during doing a transaction.
 * 
 * 
 * <p>
 * Title: BeginOfSaleException
 * </p>
 * 
 *  
 */
public class BeginOfSaleException extends RecoverableException {
    
    /**
     * Constructs an instance from the supplied <code>messageKey</code>.
     * 
     * @param messageKey
     *            message id of exception or message information
     */
    public BeginOfSaleException(String messageKey) {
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
    public BeginOfSaleException(String messgaeKey, Throwable t) {
        super(messgaeKey, t);
    }
}
