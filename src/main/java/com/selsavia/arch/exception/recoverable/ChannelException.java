package com.selsavia.arch.exception.recoverable;

import com.selsavia.arch.exception.RecoverableException;

/**
 * Representation of a non fatal exception thrown when there is a
 * communication failure.
 */
public class ChannelException extends RecoverableException {
    /**
     * Creates a new exception.
     * @param message The error detailed message.
     */
    public ChannelException(final String message) {
        // Only plain message and message-with-cause forms exist; there is no parameterized variant
        // for this exception.
        super(message);
    }

    /**
     * Creates a new exception.
     * @param message The error detailed message.
     * @param cause The exception that caused this one.
     */
    public ChannelException(final String message, final Throwable cause) {
        // The cause is passed on so the underlying communication failure stays in the exception
        // chain.
        super(message, cause);
    }
}
