/*
 * Unchecked exception that carries only a message.
 */
package com.selsavia.drivers.avm;

public class InvalidProductDatabaseException extends RuntimeException {
    public InvalidProductDatabaseException(String msg) {
        super(msg);
    }
}
