package com.selsavia.arch.exception;

/**
 * Un-expected exception occur in a certain situation. Used to wrap unwanted
 * exceptions into this class eg. {@link ClassNotFoundException}
 * 
 * <p>
 * Title: Selsavia
 * </p>
 * 
 */

public class UnexpectedException extends BaseException {
    /** Constructs an instance. */
    public UnexpectedException() {
    }

    /**
     * Constructs an instance from the supplied <code>messageKey</code> and
     * cause, which is wrapped by this exception.
     * 
     * @param messageKey
     *            message id of exception or message information
     * @param t
     *            the throwable to wrap.
     */
    public UnexpectedException(String messageKey, Throwable t) {
        super(messageKey, t);
        setRootCause(t);
    }

    /**
     * Constructs an instance from the supplied cause, which is wrapped by this
     * exception.
     * 
     * @param t
     *            the throwable to wrap.
     */
    public UnexpectedException(Throwable t) {
        super(t);
        setRootCause(t);
    }

    /**
     * Constructs an instance from the supplied <code>messageKey</code>.
     * 
     * @param messageKey
     *            message id of exception or message information
     */
    public UnexpectedException(String messageKey) {
        super(messageKey);
    }
}
