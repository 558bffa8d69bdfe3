/*
 * Declares one operation, process, which returns a boolean and may throw RecoverableException.
 */
package com.selsavia.arch.messaging;

import com.selsavia.arch.exception.RecoverableException;

public interface ActionCommandInterface {
    boolean process() throws RecoverableException;
}
