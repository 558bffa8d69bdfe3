/*
 * Callback contract: implementers receive each TransactionUpdate passed to transactionUpdated.
 */
package com.selsavia.pos.core;

public interface ITransactionUpdateListener {
    
    void transactionUpdated(TransactionUpdate update);

}
