/*
 * Declares how opened choices on a transaction are resolved or cleared by string id, and how their
 * quantity and presence are queried.
 */
package com.selsavia.arch.datatypes;

import com.selsavia.arch.exception.RecoverableException;

public interface ITransactionOpenedChoices  {
    public int resolveChoice(String sOpenedChoicesId, int iQuantity) throws RecoverableException;
    public boolean clearChoice(ITransactionItem item, String sOpenedChoicesId) throws RecoverableException;
    public int getQuantity(); 
    public String hasOpenedChoices(String sOpenedChoicesId); 
    
    public boolean hasOpenedChoices();
}
